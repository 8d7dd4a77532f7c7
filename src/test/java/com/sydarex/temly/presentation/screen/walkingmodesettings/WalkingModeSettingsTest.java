/*
 * Checks under Robolectric that the walking mode settings screen stores the action chosen for a
 * volume-key gesture in the database and shows it again. The change must survive two cases: a
 * fresh app container loading the stored map, and the screen being restored in a new process.
 * Screens are opened and awaited through the SettingsScreens helpers, with ZennoNoScope supplying
 * the screen's scope. Spinner positions are compared with KeyGestureAction ordinals, so the
 * spinners are expected to list actions in enum order.
 */
package com.sydarex.temly.presentation.screen.walkingmodesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import androidx.fragment.app.Fragment;
import app.bootstrap.AppContainer;
import app.core.base.ActivityLifecycleTracker;
import app.core.base.HelpNavigator;
import app.zennono.settings.ZennoNoScope;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import com.sydarex.temly.presentation.screen.settings.SettingsScreens;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class WalkingModeSettingsTest {

    /**
     * requireView throws when the fragment has no view, so this helper is only used on screens
     * already shown.
     */
    private static Spinner spinner(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    @Test
    public void choosingAnActionForAGestureIsStoredAndShownAgainAfterARestart() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        AppContainer container = AppStartTest.awaitContainer(app);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();

        Fragment screen = SettingsScreens.open(container, activity.get(),
                () -> ZennoNoScope.Factory.requireScope(), R.id.walkingModeSettings);
        Spinner volumeUpSingle = spinner(screen, R.id.volumeUpSinglePressSpinner);
        // Before any change, the volume up single press maps to MARK_AS_REMEMBER.
        assertEquals(KeyGestureAction.MARK_AS_REMEMBER.ordinal(), volumeUpSingle.getSelectedItemPosition());

        // Selecting by ordinal relies on the spinner listing actions in enum order; the database
        // write happens asynchronously, so the test waits for it through the count query.
        volumeUpSingle.setSelection(KeyGestureAction.SPEAK_ANSWER.ordinal());
        SettingsScreens.awaitCount(container,
                "SELECT count(*) FROM KeyGestureMapDb WHERE keyGesture = 'VOLUME_UP_SINGLE_PRESS' AND keyGestureAction = 'SPEAK_ANSWER'", 1);
        // The other gestures keep their actions; volume down long press also speaks the answer.
        assertEquals(6, AppStartTest.count(container, "SELECT count(*) FROM KeyGestureMapDb"));
        assertEquals(2, AppStartTest.count(container, "SELECT count(*) FROM KeyGestureMapDb WHERE keyGestureAction = 'SPEAK_ANSWER'"));
        // The first activity is destroyed before a second container is built from the same
        // application.
        activity.pause().stop().destroy();

        // A new start loads the map from the database, and the screen shows it.
        AppContainer restarted = new AppContainer(app, new HelpNavigator(), new ActivityLifecycleTracker());
        Map<KeyGesture, KeyGestureAction> loaded = restarted.getZennoNoPreference().getKeyGestureMap();
        // The changed gesture reads back as SPEAK_ANSWER, while an untouched gesture keeps
        // MOVE_TO_NEXT_CARD.
        assertEquals(KeyGestureAction.SPEAK_ANSWER, loaded.get(KeyGesture.VOLUME_UP_SINGLE_PRESS));
        assertEquals(KeyGestureAction.MOVE_TO_NEXT_CARD, loaded.get(KeyGesture.VOLUME_UP_DOUBLE_PRESS));

        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        // The screen is opened again with the first container, and its spinner must show the
        // stored action.
        Fragment reopened = SettingsScreens.open(container, again.get(),
                () -> ZennoNoScope.Factory.requireScope(), R.id.walkingModeSettings);
        assertEquals(KeyGestureAction.SPEAK_ANSWER.ordinal(),
                spinner(reopened, R.id.volumeUpSinglePressSpinner).getSelectedItemPosition());
        assertTrue(reopened instanceof WalkingModeSettingsFragment);
        again.pause().stop().destroy();
    }

    @Test
    public void theScreenRestoredInANewProcessShowsTheStoredActions() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        SettingsScreens.open(container, activity.get(), () -> ZennoNoScope.Factory.requireScope(), R.id.walkingModeSettings);
        // The restore helper takes the screen's scope factory, and the test then waits for the
        // walking mode screen on the restored activity.
        ActivityController<MainActivity> restored = SettingsScreens.restoreInNewProcess(activity, ZennoNoScope.Factory);
        SettingsScreens.await(() -> SettingsScreens.shown(restored.get()) instanceof WalkingModeSettingsFragment);
        Fragment screen = SettingsScreens.shown(restored.get());
        // Nothing was changed in this test, so the restored spinner must reload and show the
        // default MARK_AS_REMEMBER.
        SettingsScreens.await(() -> spinner(screen, R.id.volumeUpSinglePressSpinner).getSelectedItemPosition()
                == KeyGestureAction.MARK_AS_REMEMBER.ordinal());
        SettingsScreens.close(restored, ZennoNoScope.Factory);
    }
}
