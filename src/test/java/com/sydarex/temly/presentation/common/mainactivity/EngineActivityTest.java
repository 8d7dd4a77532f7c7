/*
 * Tests EngineActivity, which the intent starts with a "param" format string and an optional
 * "gameTheme" boolean. The activity fills the two %s slots with the App's user id and the
 * AppsFlyer UID and loads the result into its web view. Without gameTheme the URL loads at once in
 * the default orientation. With it, the activity goes fullscreen in landscape and loads the URL
 * only after a delay. Further tests cover the back key and reporting an event.
 */
package com.sydarex.temly.presentation.common.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import com.appsflyer.AppsFlyerLib;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.puzzle.Xaxun;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class EngineActivityTest {
    /**
     * The two %s are filled in order: user id first, AppsFlyer UID second.
     */
    private static final String PARAM = "https://game.example/play?uid=%s&af=%s";

    private EngineActivity start(Boolean gameTheme) throws InterruptedException {
        AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EngineActivity.class)
                .putExtra("param", PARAM);
        // A null leaves the extra out entirely, which differs from passing false.
        if (gameTheme != null) intent.putExtra("gameTheme", gameTheme.booleanValue());
        return Robolectric.buildActivity(EngineActivity.class, intent).setup().get();
    }

    @Test
    public void withoutGameThemeLoadsParamWithUserAndAppsFlyerIds() throws Exception {
        EngineActivity activity = start(null);
        App app = App.companion.getInstance();
        String expected = String.format(PARAM, app.getUserId(), AppsFlyerLib.getInstance().getAppsFlyerUID(app));

        assertEquals(expected, shadowOf(EngineActivity.getGameView(activity)).getLastLoadedUrl());
        assertTrue(expected.startsWith("https://game.example/play?uid=" + app.getUserId() + "&af="));
        assertFalse(expected.endsWith("af=null"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void withGameThemeGoesFullscreenLandscapeAndLoadsFormattedParamAfterDelay() throws Exception {
        EngineActivity activity = start(true);
        ShadowWebView web = shadowOf(EngineActivity.getGameView(activity));
        // Nothing is loaded yet right after setup when gameTheme is true.
        assertNull(web.getLastLoadedUrl());

        // Moves the main looper's clock forward by 1000 ms, so the delayed load runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        App app = App.companion.getInstance();
        assertEquals(String.format(PARAM, app.getUserId(), AppsFlyerLib.getInstance().getAppsFlyerUID(app)), web.getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void backGoesBackInTheWebViewHistory() throws Exception {
        EngineActivity activity = start(false);
        Xaxun view = EngineActivity.getGameView(activity);
        ShadowWebView web = shadowOf(view);
        web.pushEntryToHistory("https://game.example/first");
        web.pushEntryToHistory("https://game.example/second");

        // With two history entries, the first back press returns true and goes back to the first
        // page. No earlier entry remains after that.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("https://game.example/first", view.getOriginalUrl());
        assertFalse(view.canGoBack());
        // With no history left, the second press does not call goBack again, so the count stays 1.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void pageEventIsLoggedThroughTheSdk() throws Exception {
        Xaxun view = EngineActivity.getGameView(start(false));
        // Checks only that reporting a page event through the view completes without throwing.
        view.appsFlyerEvent("level_done");
    }
}
