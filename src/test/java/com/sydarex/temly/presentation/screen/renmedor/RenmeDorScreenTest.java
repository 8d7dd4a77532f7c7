/*
 * Robolectric tests of the RenmeDor exercise preferences and their effect on exercises. The first
 * test opens the screen from the home toolbar menu and sets a card limit through
 * CardThresholdDialog. It then flips five switches and checks the stored key-value rows, builds a
 * new AppContainer to read the preferences back, and starts an exercise from the deck options
 * sheet to see the limit and the hidden views applied. The second test sets go-to-next on the
 * container's RenmeDor directly. It then answers wrong in an exercise and checks that the device
 * vibrated and that marking a card as learned moves the pager on.
 */
package com.sydarex.temly.presentation.screen.renmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.bootstrap.AppContainer;
import app.cards.Deck;
import app.core.base.ActivityLifecycleTracker;
import app.core.base.HelpNavigator;
import app.deck.selection.AppServices;
import app.deck.selection.TalteNoAction;
import app.renmedor.CardPrefilterMode;
import app.renmedor.RenmeDor;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.domain.entity.TestingMethod;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest;
import com.sydarex.temly.presentation.screen.exercise.ExerciseFragment;
import com.sydarex.temly.presentation.screen.home.HomeFragment;
import com.sydarex.temly.presentation.screen.home.deckoptions.DeckOptionsBottomSheet;
import com.sydarex.temly.presentation.screen.settings.SettingsScreens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class RenmeDorScreenTest {

    /**
     * Returns the value of the first KeyValue row with this key, or null when no row exists yet,
     * so a caller can wait for a write to land.
     */
    private static String stored(AppContainer container, long key) {
        for (app.db.KeyValue row : container.getDatabase().getValueQueries()
                .getByIds(java.util.Collections.singletonList(key)).executeAsList()) {
            return row.getValue();
        }
        return null;
    }

    /** The shown fragment of this type that the manager holds. */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) throws Exception {
        // A one-element array lets the lambda hand back the fragment, since locals captured by a
        // lambda must be effectively final.
        Fragment[] found = new Fragment[1];
        SettingsScreens.await(() -> {
            // Keeps the last resumed match, so a fragment that is no longer resumed is skipped.
            for (Fragment f : manager.getFragments()) if (type.isInstance(f) && f.isResumed()) found[0] = f;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    @Test
    public void theScreenFromTheHomeMenuStoresThePreferencesAndTheExerciseFollowsThem() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        AppContainer container = AppStartTest.awaitContainer(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStartTest.awaitInitialDeck(container);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The menu item is added after setup, so the test waits for it before invoking it.
        SettingsScreens.await(() -> toolbar.getMenu().findItem(R.id.renmeDorMenuItem) != null);
        toolbar.getMenu().performIdentifierAction(R.id.renmeDorMenuItem, 0);
        SettingsScreens.await(() -> SettingsScreens.shown(activity) instanceof RenmeDorFragment);
        View screen = SettingsScreens.shown(activity).requireView();
        // The default mode is to show the filter when there are more cards than a threshold.
        SettingsScreens.await(() -> ((RadioButton) screen.findViewById(R.id.showFilterWhenCardsMoreThanRadioButton)).isChecked());

        // 'At most N cards' opens the dialog on the current number; 0 is refused, 2 is stored.
        screen.findViewById(R.id.limitCardsToRadioButton).performClick();
        // The threshold dialog fragment lives in the nav host's child fragment manager, not in the
        // activity's.
        Dialog window = find(activity.getSupportFragmentManager().findFragmentById(R.id.mainActivityHostFragment)
                .getChildFragmentManager(), CardThresholdDialog.class).getDialog();
        EditText input = window.findViewById(R.id.dialogInput);
        // The dialog opens on the current number, 100.
        SettingsScreens.await(() -> input.getText().toString().equals("100"));
        input.setText("0");
        // The OK button is disabled for 0 and enabled again for 2.
        SettingsScreens.await(() -> !window.findViewById(R.id.okButton).isEnabled());
        input.setText("2");
        SettingsScreens.await(() -> window.findViewById(R.id.okButton).isEnabled());
        window.findViewById(R.id.okButton).performClick();
        // The limit radio is checked only after the value is accepted.
        SettingsScreens.await(() -> ((RadioButton) screen.findViewById(R.id.limitCardsToRadioButton)).isChecked());

        // Each click flips one switch. The values read back below show that four of them start on
        // and go-to-next starts off.
        for (int id : new int[] {R.id.showProgressBarSwitch, R.id.showTextOfCardPositionSwitch,
                R.id.vibrateOnWrongAnswerSwitch, R.id.goToNextCardAfterMarkingAsLearnedSwitch, R.id.askToQuitSwitch}) {
            screen.findViewById(id).performClick();
        }
        // Preference writes are asynchronous, so the test waits for both rows. Key 30 holds the
        // prefilter mode as JSON, decoded below.
        SettingsScreens.await(() -> "false".equals(stored(container, 40L)) && stored(container, 30L) != null);
        assertEquals(new CardPrefilterMode.LimitCardsTo(2),
                container.getJson().decodeFromString(CardPrefilterMode.Companion.serializer(), stored(container, 30L)));

        // A new start reads every preference back.
        RenmeDor loaded = new AppContainer(app, new HelpNavigator(), new ActivityLifecycleTracker()).getRenmeDor();
        assertEquals(new CardPrefilterMode.LimitCardsTo(2), loaded.getCardPrefilterMode());
        assertFalse(loaded.getShowProgressBar());
        assertFalse(loaded.getShowTextOfCardPosition());
        assertFalse(loaded.getVibrateOnWrongAnswer());
        assertTrue(loaded.getGoToNextCardAfterMarkingAsLearned());
        assertFalse(loaded.getAskToQuit());

        // The option sheet's start exercise on a deck of 3 due cards takes 2, without position or
        // progress bar, and back quits at once.
        activity.onBackPressed();
        Deck deck = ExerciseFilterTest.addDeck(container, 941L, TestingMethod.Manual, "one", "1", "two", "2", "three", "3");
        SettingsScreens.await(() -> SettingsScreens.shown(activity) instanceof HomeFragment);
        // Posts the deck click straight to the presenter, which opens the deck options sheet.
        AppServices.Companion.requireScope().getPresenter().postEvent(new TalteNoAction.DeckClicked(deck.getId()));
        HomeFragment home = (HomeFragment) SettingsScreens.shown(activity);
        View sheet = find(home.getChildFragmentManager(), DeckOptionsBottomSheet.class).requireView();
        SettingsScreens.idle(300);
        sheet.findViewById(R.id.startExerciseDeckOptionItem).performClick();
        SettingsScreens.await(() -> SettingsScreens.shown(activity) instanceof ExerciseFragment
                && ((ViewPager2) activity.findViewById(R.id.exerciseViewPager)).getAdapter() != null);
        ViewPager2 pager = activity.findViewById(R.id.exerciseViewPager);
        // The limit of 2 applies to the 3 due cards.
        SettingsScreens.await(() -> pager.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.positionTextView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarForViewPager2).getVisibility());
        // Ask-to-quit is off, so back leaves the exercise without a dialog.
        activity.onBackPressed();
        SettingsScreens.await(() -> SettingsScreens.shown(activity) instanceof HomeFragment);
    }

    @Test
    public void aWrongAnswerVibratesAndMarkingACardAsLearnedGoesToTheNext() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        // Set on the container before the exercise starts, so the exercise follows it.
        container.getRenmeDor().setGoToNextCardAfterMarkingAsLearned(true);
        Deck deck = ExerciseFilterTest.addDeck(container, 942L, TestingMethod.Manual, "cat", "Katze", "dog", "Hund");
        FragmentActivity activity = ExerciseFilterTest.openFilter(container, deck);
        activity.findViewById(R.id.startExerciseButton).performClick();
        // Waits until the pager's inner RecyclerView has bound the first page, so its buttons can
        // be clicked.
        SettingsScreens.await(() -> ExerciseFilterTest.shown(activity) instanceof ExerciseFragment
                && ((RecyclerView) ((ViewPager2) activity.findViewById(R.id.exerciseViewPager)).getChildAt(0))
                .findViewHolderForAdapterPosition(0) != null);
        ViewPager2 pager = activity.findViewById(R.id.exerciseViewPager);
        ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.notRememberButton).performClick();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow vibrator records the duration of the last vibration; any positive value shows
        // that the wrong answer vibrated.
        SettingsScreens.await(() -> shadowOf(vibrator).getMilliseconds() > 0);

        activity.findViewById(R.id.markAsLearnedButton).performClick();
        // With go-to-next on, marking a card as learned moves the pager to the second card.
        SettingsScreens.await(() -> pager.getCurrentItem() == 1);
    }
}
