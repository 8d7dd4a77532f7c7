/*
 * A Robolectric test that walks through three deck-settings screens in a fixed order. For each
 * screen it opens the row, waits for the current radio choice, picks another one and goes back. It
 * then polls the database until the deck's preference row holds the new value. Each later query
 * also checks the value stored by the earlier step, so the steps depend on running in this order.
 * DeckSettingsScreens does the shared start, open and teardown work.
 */
package com.sydarex.temly.presentation.screen.decksettings;

import static com.sydarex.temly.presentation.screen.decksettings.DeckSettingsScreens.PREFERENCE;
import static com.sydarex.temly.presentation.screen.decksettings.DeckSettingsScreens.await;
import static com.sydarex.temly.presentation.screen.decksettings.DeckSettingsScreens.awaitCount;

import android.widget.RadioButton;
import androidx.fragment.app.Fragment;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.screen.cardinversion.CardInversionFragment;
import com.sydarex.temly.presentation.screen.questiondisplay.QuestionDisplayFragment;
import com.sydarex.temly.presentation.screen.testingmethod.TestingMethodFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Question display, testing method and card inversion: each screen's choice is stored. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ExerciseChoicesScreenTest {
    /**
     * Ends with " AND " so each check appends its own conditions; a count of 1 means the deck's
     * preference row matches them all.
     */
    private static final String PREFERENCE_ROW = "SELECT count(*) FROM ExercisePreferenceDb WHERE id = " + PREFERENCE + " AND ";

    @After
    public void finish() throws Exception {
        // Runs after every test so the next test starts with a fresh DeckSettingsScreens
        // environment.
        DeckSettingsScreens.finish();
    }

    @Test
    public void theChoicesOfTheThreeScreensAreStored() throws Exception {
        DeckSettingsScreens.start();
        DeckSettingsScreens.openDeckSettings();

        choose(R.id.questionDisplayButton, QuestionDisplayFragment.class, R.id.questionDisplayedRadioButton, R.id.questionHiddenRadioButton);
        // Question display went from displayed to hidden, so the stored flag must now be 0.
        awaitCount(PREFERENCE_ROW + "isQuestionDisplayed = 0", 1);

        choose(R.id.testingMethodButton, TestingMethodFragment.class, R.id.manualRadioButton, R.id.quizRadioButton);
        // isQuestionDisplayed = 0 is checked again to prove that saving the testing method did not
        // reset the first choice.
        awaitCount(PREFERENCE_ROW + "testingMethod = 'Quiz' AND isQuestionDisplayed = 0", 1);

        choose(R.id.cardInversionButton, CardInversionFragment.class, R.id.offRadioButton, R.id.everyOtherLapRadioButton);
        // Again repeats the previous screen's value, so all three choices must sit together in the
        // one preference row.
        awaitCount(PREFERENCE_ROW + "cardInversion = 'EveryOtherLap' AND testingMethod = 'Quiz'", 1);
    }

    /** Opens the row's screen, waits for the current choice shown, picks another and goes back. */
    private static void choose(int row, Class<? extends Fragment> screenClass, int current, int choice) throws Exception {
        Fragment screen = DeckSettingsScreens.openRow(row, screenClass);
        // Waits until the screen shows its stored choice, so the click below is not overwritten
        // when the state arrives late.
        await(() -> ((RadioButton) screen.requireView().findViewById(current)).isChecked());
        RadioButton chosen = screen.requireView().findViewById(choice);
        chosen.performClick();
        await(chosen::isChecked);
        // Back and then idle: the pop must finish before the next openRow, or the next row click
        // would hit this screen.
        DeckSettingsScreens.activity.onBackPressed();
        DeckSettingsScreens.idle();
    }
}
