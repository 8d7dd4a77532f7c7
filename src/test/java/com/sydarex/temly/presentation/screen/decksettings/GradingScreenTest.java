/*
 * A Robolectric test of choosing a deck's grading through the grading presenter and its dialog. A
 * Confirmed event opens ChangeGradingDialog. Clicking the "+2" choice stores a grading under the
 * deck's preference row and closes the dialog. The shared default grading keeps its values. A
 * Saved event then stores the grading again, which the test checks through askAgain = 0.
 */
package com.sydarex.temly.presentation.screen.decksettings;

import static com.sydarex.temly.presentation.screen.decksettings.DeckSettingsScreens.PREFERENCE;
import static com.sydarex.temly.presentation.screen.decksettings.DeckSettingsScreens.await;
import static com.sydarex.temly.presentation.screen.decksettings.DeckSettingsScreens.awaitCount;
import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;
import androidx.recyclerview.widget.RecyclerView;
import app.cards.GradeSettings;
import app.grading.GradeChangeAction;
import app.grading.GradingScope;
import com.sydarex.temly.R;
import com.sydarex.temly.domain.entity.GradeChangeOnCorrectAnswer;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.screen.grading.ChangeGradingDialog;
import com.sydarex.temly.presentation.screen.grading.GradingScreenState;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class GradingScreenTest {
    /**
     * Finds the grading through the gradingId held by the deck's preference row; conditions are
     * appended after the trailing " AND ".
     */
    private static final String GRADING = "SELECT count(*) FROM GradingDb WHERE id = "
            + "(SELECT gradingId FROM ExercisePreferenceDb WHERE id = " + PREFERENCE + ") AND ";

    @After
    public void finish() throws Exception {
        DeckSettingsScreens.finish();
    }

    @Test
    public void aGradeChangeChosenInTheDialogIsTheDecksOwnAndStored() throws Exception {
        DeckSettingsScreens.start();
        DeckSettingsScreens.openDeckSettings();
        // The scope starts with empty state and is set as the current one before any event, so the
        // presenter used below is the one the dialog talks to.
        GradingScope scope = GradingScope.Factory.createWithState(new GradingScreenState(null, null));
        GradingScope.Factory.setScope(scope);

        // Confirmed is the event that makes the dialog appear.
        scope.getPresenter().postEvent(GradeChangeAction.Confirmed.INSTANCE);
        ChangeGradingDialog dialog = DeckSettingsScreens.awaitScreen(ChangeGradingDialog.class);
        RecyclerView list = dialog.getDialog().findViewById(R.id.choiceRecyclerView);
        // Don't change, +1 (the default, selected), +2, x2.
        RadioButton plusTwo = await(() -> {
            // Returns null until the RecyclerView has bound position 2, so the lookup is retried
            // rather than failing.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(2);
            return holder == null ? null : (RadioButton) holder.itemView.findViewById(R.id.choiceButton);
        });
        assertEquals("+2", plusTwo.getText().toString());
        plusTwo.performClick();

        // Only the correct-answer change was picked; the wrong-answer value MinusOne must come
        // through unchanged.
        awaitCount(GRADING + "onFirstCorrectAnswer = 'PlusTwo' AND onFirstWrongAnswer = 'MinusOne'", 1);
        // The dialog closes by itself after a choice; no OK button is pressed.
        await(() -> !dialog.isAdded());
        // The default grading stays as it was; the deck got a grading of its own.
        assertEquals(GradeChangeOnCorrectAnswer.PlusOne, GradeSettings.Companion.getDefault().getOnFirstCorrectAnswer());

        // Saved is posted after the choice and must leave askAgain at 0 in the same grading row.
        scope.getPresenter().postEvent(GradeChangeAction.Saved.INSTANCE);
        awaitCount(GRADING + "askAgain = 0 AND onFirstCorrectAnswer = 'PlusTwo'", 1);
    }
}
