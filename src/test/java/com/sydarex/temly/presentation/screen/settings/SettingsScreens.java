package com.sydarex.temly.presentation.screen.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import app.bootstrap.AppContainer;
import app.bootstrap.ScopeHolder;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import kotlin.jvm.functions.Function0;

/** Drives the settings screens of the appearance / walking mode / deck lists area from MainActivity. */
public final class SettingsScreens {
    private SettingsScreens() {}

    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Waits (idling the main looper) until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met");
    }

    public static void awaitCount(AppContainer container, String sql, long expected) throws Exception {
        await(() -> AppStartTest.count(container, sql) == expected);
        assertEquals(expected, AppStartTest.count(container, sql));
    }

    /** Opens a screen the way the app's callers do, through the navigator, and returns its fragment. */
    public static Fragment open(AppContainer container, MainActivity activity, Function0<Object> createScope, int destination)
            throws Exception {
        container.getNavigator().openScreen(createScope);
        await(() -> {
            NavDestination current = Navigation.findNavController(activity, R.id.mainActivityHostFragment).getCurrentDestination();
            return current != null && current.getId() == destination;
        });
        idle(200);
        return shown(activity);
    }

    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainActivityHostFragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Ends the activity with its state saved and starts it again from that state with no scope in [holder], as in a new process. */
    public static ActivityController<MainActivity> restoreInNewProcess(ActivityController<MainActivity> activity, ScopeHolder<?> holder)
            throws Exception {
        idle(300); // lets the screen's stores write the state that a new process reads
        Bundle saved = new Bundle();
        activity.pause().stop().saveInstanceState(saved).destroy();
        holder.clear();
        await(() -> !holder.isScopeCreated());
        return Robolectric.buildActivity(MainActivity.class).setup(saved);
    }

    /** Ends a restored activity and releases the screen's scope, which the next test must not find. */
    public static void close(ActivityController<MainActivity> restored, ScopeHolder<?> holder) throws Exception {
        restored.pause().stop().destroy();
        holder.clear();
        await(() -> !holder.isScopeCreated());
    }
}
