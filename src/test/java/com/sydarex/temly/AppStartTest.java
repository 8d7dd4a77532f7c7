package com.sydarex.temly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.bootstrap.AppContainer;
import app.core.base.ActivityLifecycleTracker;
import app.core.base.HelpNavigator;
import com.squareup.sqldelight.db.SqlCursor;
import com.sydarex.temly.presentation.common.App;
import kotlin.UninitializedPropertyAccessException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppStartTest {
    /**
     * App.onCreate builds the container on the business-logic thread; waits until it holds this
     * test's App.
     */
    public static AppContainer awaitContainer(App app) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            try {
                AppContainer container = AppContainer.Companion.getInstance();
                if (container.getApp() == app) return container;
            } catch (UninitializedPropertyAccessException notYet) {
                // still building
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        throw new AssertionError("AppContainer was not built");
    }

    private static long count(AppContainer container, String sql) throws Exception {
        SqlCursor cursor = container.getComponent().executeQuery(null, sql, 0, null);
        cursor.next();
        long n = cursor.getLong(0);
        cursor.close();
        return n;
    }

    @Test
    public void startBuildsEveryAppWideObjectOverANewDatabaseFile() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        AppContainer container = awaitContainer(app);

        assertSame(app, container.getApp());
        for (Object built : new Object[] {container.getNavigator(), container.getComponent(),
                container.getBaseComponent(), container.getDataComponent(), container.getSettings(),
                container.getMessaging(), container.getDispatcher(), container.getBootstrapper(),
                container.getAudioFocusManager(), container.getSpeaker(), container.getStorage(),
                container.getPlayer()}) {
            assertNotNull(built);
        }
        assertTrue(app.getDatabasePath("temly.db").exists());
        assertEquals(16, count(container,
                "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')"));
        assertEquals(5, count(container, "SELECT count(*) FROM DeckReviewPreferenceDb"));
    }

    @Test
    public void secondStartOpensTheSameDatabaseWithWhatTheFirstWrote() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        AppContainer first = awaitContainer(app);
        first.getSpeaker().getStorage().setLanguage1(java.util.Locale.FRENCH);
        first.getBootstrapper().execute();
        for (int i = 0; i < 200 && count(first, "SELECT count(*) FROM KeyValue WHERE key = 22") == 0; i++) {
            Thread.sleep(25);
        }

        AppContainer second = new AppContainer(app, new HelpNavigator(), new ActivityLifecycleTracker());

        assertEquals(java.util.Locale.FRENCH, second.getSpeaker().getStorage().getLanguage1());
        assertEquals(5, count(second, "SELECT count(*) FROM DeckReviewPreferenceDb"));
    }
}
