package com.sydarex.temly.presentation.screen.decksettings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.bootstrap.AppContainer;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import java.util.concurrent.Callable;
import kotlin.jvm.functions.Function0;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the program and opens the deck settings screens through the app's navigator. */
final class DeckSettingsScreens {
    private DeckSettingsScreens() {}

    static AppContainer container;
    static MainActivity activity;

    static AppContainer start() throws Exception {
        container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return container;
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Opens the screen whose scope createScope builds, as the deck settings tab does. */
    static <T extends Fragment> T open(Function0<Object> createScope, Class<T> screen) throws Exception {
        container.getNavigator().openScreen(createScope);
        return await(() -> {
            Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.mainActivityHostFragment);
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (screen.isInstance(f) && f.isResumed()) return screen.cast(f);
            }
            return null;
        });
    }

    static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 300; i++) {
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The stored value of a KeyValue row, after the pending changes are written. */
    static String storedValue(long key) throws Exception {
        return await(() -> {
            for (app.db.KeyValue row : container.getBaseComponent().getValueQueries()
                    .getByIds(java.util.Collections.singletonList(key)).executeAsList()) {
                return row.getValue();
            }
            return null;
        });
    }
}
