/*
 * Tests theme switching from end to end. The theme item in the main toolbar's menu opens a list
 * dialog, and choosing Dark must switch AppCompat's default night mode and store the choice in the
 * default shared preferences. ThemeHelper.restoreTheme must then read that choice back as it would
 * at a later start.
 */
package com.sydarex.temly.presentation.screen.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ThemeTest {
    @Test
    public void theThemeChosenInTheHomeMenuIsAppliedStoredAndRestoredAtTheNextStart() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        AppStartTest.awaitContainer(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The toolbar's menu is filled after setup, so the loop idles the main looper for up to
        // 800 tries, 25 ms apart, until the theme item exists.
        for (int i = 0; i < 800 && (activity.findViewById(R.id.toolbar) == null
                || ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.themeMenuItem) == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.themeMenuItem, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list position is taken from the enum's ordinal, so the test expects the dialog to
        // list themes in ThemeHelper.Theme's declaration order.
        dialog.getListView().performItemClick(null, ThemeHelper.Theme.Dark.ordinal(), 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The choice is stored under PREFS_THEME as the enum's name.
        assertEquals("Dark", PreferenceManager.getDefaultSharedPreferences(app).getString("PREFS_THEME", null));

        // Setting night mode to NO first gives the check meaning: only restoreTheme reading the
        // stored "Dark" can set YES again.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        ThemeHelper.INSTANCE.restoreTheme(app);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(ThemeHelper.Theme.Dark, ThemeHelper.INSTANCE.getState().getCurrentTheme());
        // The night mode is process-wide: the next test class starts with the system's.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }
}
