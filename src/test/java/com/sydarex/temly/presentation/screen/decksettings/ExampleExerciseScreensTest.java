/*
 * Robolectric checks of the deck settings grading, motivational timer and testing method rows, and
 * of the example exercise shown by the grading and timer screens. Each test starts the program
 * through DeckSettingsScreens with a deck of one or two cards and opens a row's screen. It finds
 * the example fragment by its tag and reads the example's pages from the RecyclerView inside its
 * ViewPager2. Stored settings are checked by SQL through the PREFERENCE subquery, and answer state
 * through the exercise scope's state. After each test, the timer and exercise scopes are cleared
 * before DeckSettingsScreens.finish releases the rest.
 */
package com.sydarex.temly.presentation.screen.decksettings;

import static com.sydarex.temly.presentation.screen.decksettings.DeckSettingsScreens.PREFERENCE;
import static com.sydarex.temly.presentation.screen.decksettings.DeckSettingsScreens.await;
import static com.sydarex.temly.presentation.screen.decksettings.DeckSettingsScreens.awaitCount;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.cards.importer.CardPrototype;
import app.client.core.ui.screens.exercise.ExerciseDiScope;
import app.exercise.adapter.QuitSheetAction;
import app.diff.ReadOnlyList;
import c.d.a.f.b.timersettings.TimerSettingsScope;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.screen.grading.ChangeGradingDialog;
import com.sydarex.temly.presentation.screen.grading.GradingFragment;
import com.sydarex.temly.presentation.screen.testingmethod.TestingMethodFragment;
import com.sydarex.temly.presentation.screen.timersettings.TimerSettingsFragment;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The grading and motivational timer screens and the example exercise they show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ExampleExerciseScreensTest {
    /**
     * Seconds are appended to this prefix. For example, "45" gives a count of the deck's
     * preference row with timeForAnswer = 45.
     */
    private static final String TIME_FOR_ANSWER = "SELECT count(*) FROM ExercisePreferenceDb WHERE id = " + PREFERENCE
            + " AND timeForAnswer = ";

    @After
    public void finish() throws Exception {
        // These two scopes are cleared as well as the ones finish releases, so a later test's
        // screens build new ones.
        TimerSettingsScope.Factory.clear();
        ExerciseDiScope.Companion.clear();
        DeckSettingsScreens.finish();
    }

    /** Starts the program with a deck of one card whose settings tab is open. */
    private static void startWithCard() throws Exception {
        DeckSettingsScreens.start();
        // The card is set on the returned Deck after its row is stored empty, so the screens see
        // it through that same object.
        DeckSettingsScreens.openDeckSettings().setCards(new ReadOnlyList<>(
                Collections.singletonList(new CardPrototype(71L, "Haus", "house", false).toCard())));
    }

    private static View example(Fragment screen) throws Exception {
        return await(() -> {
            // The example fragment is a child of the screen, found by tag. The wait lasts until
            // its view exists.
            Fragment example = screen.getChildFragmentManager().findFragmentByTag("ExampleExerciseFragment");
            return example == null ? null : example.getView();
        });
    }

    private static View page(View example) throws Exception {
        return page(example, 0);
    }

    private static View page(View example, int position) throws Exception {
        // A ViewPager2's first child is the RecyclerView that holds its pages, and its view
        // holders give the page views.
        RecyclerView pages = (RecyclerView) ((ViewPager2) example.findViewById(R.id.exerciseViewPager)).getChildAt(0);
        return await(() -> {
            // The holder is null until that position is laid out, so the await retries.
            // DeckSettingsScreens.await gives up after 300 rounds of 20 ms and throws.
            RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }

    private static void awaitGrade(View example, String grade) throws Exception {
        TextView button = example.findViewById(R.id.gradeButton);
        // The grade is read from the button's text, so the wait covers both the state change and
        // the redraw.
        await(() -> grade.equals(button.getText().toString()));
    }

    @Test
    public void theGradingRowShowsTheExampleAndStoresTheGradeChangeChosen() throws Exception {
        startWithCard();
        GradingFragment screen = DeckSettingsScreens.openRow(R.id.gradingButton, GradingFragment.class);
        View example = example(screen);
        // The grading example: a copy of the deck's card on grade 4, tested manually.
        awaitGrade(example, "4");
        TextView question = page(example).findViewById(R.id.questionTextView);
        // The question shows the deck's own card.
        await(() -> "Haus".equals(question.getText().toString()));

        // This button opens the dialog for the grade change on a first correct answer.
        screen.requireView().findViewById(R.id.firstCorrectAnswerButton).performClick();
        ChangeGradingDialog dialog = DeckSettingsScreens.awaitScreen(ChangeGradingDialog.class);
        RecyclerView list = dialog.getDialog().findViewById(R.id.choiceRecyclerView);
        // The choice at adapter position 2 is taken. The stored 'PlusTwo' checked below confirms
        // which choice it is.
        RadioButton plusTwo = await(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(2);
            return holder == null ? null : (RadioButton) holder.itemView.findViewById(R.id.choiceButton);
        });
        plusTwo.performClick();
        // The subquery follows the deck's preference row to its grading row.
        awaitCount("SELECT count(*) FROM GradingDb WHERE onFirstCorrectAnswer = 'PlusTwo' AND id = "
                + "(SELECT gradingId FROM ExercisePreferenceDb WHERE id = " + PREFERENCE + ")", 1);

        // The example follows the deck's grading at once: a first correct answer now gives +2.
        page(example).findViewById(R.id.rememberButton).performClick();
        // The start grade of 4 plus 2 gives 6.
        awaitGrade(example, "6");
    }

    @Test
    public void theGradingExampleReplaysItsAnswersAndStartsOverWhenItsSheetCloses() throws Exception {
        startWithCard();
        GradingFragment screen = DeckSettingsScreens.openRow(R.id.gradingButton, GradingFragment.class);
        View example = example(screen);
        awaitGrade(example, "4");
        // The example sits in a bottom sheet, expanded here and collapsed at the end.
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(screen.requireView().findViewById(R.id.exampleFragmentContainerView));
        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        await(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);

        // Default grading: +1 on a first correct answer, -1 on a first wrong one; switching the
        // answer replays it from the grade the card started with.
        page(example).findViewById(R.id.rememberButton).performClick();
        // A first correct answer gives 4 + 1 = 5.
        awaitGrade(example, "5");
        page(example).findViewById(R.id.notRememberButton).performClick();
        // The wrong answer replays from 4, giving 4 − 1 = 3 rather than 5 − 1.
        awaitGrade(example, "3");

        sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // Collapsing the sheet restarts the example, so the grade is back at 4.
        awaitGrade(example, "4");
    }

    @Test
    public void theTimerRowTakesOnlyAPositiveWholeNumberOfSeconds() throws Exception {
        startWithCard();
        TimerSettingsFragment screen = DeckSettingsScreens.openRow(R.id.motivationalTimerButton, TimerSettingsFragment.class);
        // The timer example shows the deck's own card.
        TextView question = page(example(screen)).findViewById(R.id.questionTextView);
        await(() -> "Haus".equals(question.getText().toString()));
        View view = screen.requireView();
        EditText time = view.findViewById(R.id.timeEditText);
        // The time field stays disabled until the timer switch is turned on.
        await(() -> !time.isEnabled());
        view.findViewById(R.id.timerSwitch).performClick();
        await(time::isEnabled);

        for (String refused : new String[] {"0", "-3", "abc"}) {
            // The old error is cleared first, so each wait sees the error for the new input.
            time.setError(null);
            time.setText(refused);
            view.findViewById(R.id.doneButton).performClick();
            await(() -> time.getError() != null);
        }
        // None of the refused inputs stored anything, and no row yet has 45, so the count of 1
        // below can only come from the valid entry.
        assertEquals(0, com.sydarex.temly.AppStartTest.count(DeckSettingsScreens.container, TIME_FOR_ANSWER + "45"));

        time.setText("45");
        view.findViewById(R.id.doneButton).performClick();
        awaitCount(TIME_FOR_ANSWER + "45", 1);
        // An accepted time closes the screen.
        await(() -> !screen.isResumed());
    }

    /** Stores a time for answer on the timer row, opens the row again and expands its example. */
    private static View timerExample(String seconds) throws Exception {
        TimerSettingsFragment screen = DeckSettingsScreens.openRow(R.id.motivationalTimerButton, TimerSettingsFragment.class);
        // Turning the switch on assumes the timer starts off, as the field being disabled at first
        // shows.
        screen.requireView().findViewById(R.id.timerSwitch).performClick();
        EditText time = screen.requireView().findViewById(R.id.timeEditText);
        await(time::isEnabled);
        time.setText(seconds);
        screen.requireView().findViewById(R.id.doneButton).performClick();
        awaitCount(TIME_FOR_ANSWER + seconds, 1);

        // The screen is reopened so that its example is built from the stored time.
        TimerSettingsFragment again = DeckSettingsScreens.openRow(R.id.motivationalTimerButton, TimerSettingsFragment.class);
        View example = example(again);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(again.requireView().findViewById(R.id.exampleFragmentContainerView));
        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        await(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        return example;
    }

    @Test
    public void theTimerExampleCountsTheStoredTimeDownToAWrongAnswer() throws Exception {
        startWithCard();
        // The stored time is two seconds and no answer is given.
        View example = timerExample("2");
        await(() -> example.findViewById(R.id.timerButton).getVisibility() == View.VISIBLE);
        // The state read here is the example exercise's own card state, not the screen's views.
        app.quiz.hint.ExerciseCard.Base card = ExerciseDiScope.Companion.requireScope().getState().getCards().get(0).getBase();
        // When the two seconds run out without an answer, the card counts as wrong and expired.
        await(() -> Boolean.FALSE.equals(card.isAnswerCorrect()));
        assertEquals(true, card.isExpired());
        // Time is over: the timer button stays, no longer ticking.
        await(() -> !example.findViewById(R.id.timerButton).isActivated());
    }

    @Test
    public void theTimerExampleShowsAWrongTypedAnswerAndStartsOverOnceEveryCardIsAnswered() throws Exception {
        startWithCard();
        // Entry makes the example take typed answers, and the stored testing method is checked
        // before going on.
        Fragment method = DeckSettingsScreens.openRow(R.id.testingMethodButton, TestingMethodFragment.class);
        method.requireView().findViewById(R.id.entryRadioButton).performClick();
        awaitCount("SELECT count(*) FROM ExercisePreferenceDb WHERE id = " + PREFERENCE + " AND testingMethod = 'Entry'", 1);
        // Going back leaves the method screen, so openRow can open the timer row from the deck
        // settings tab.
        DeckSettingsScreens.activity.onBackPressed();
        View example = example(DeckSettingsScreens.openRow(R.id.motivationalTimerButton, TimerSettingsFragment.class));

        View first = page(example);
        await(() -> first.findViewById(R.id.answerEditText).getVisibility() == View.VISIBLE);
        ((EditText) first.findViewById(R.id.answerEditText)).setText("Maus");
        // "Maus" does not match "house", so the answer is marked wrong.
        first.findViewById(R.id.checkButton).performClick();
        TextView wrong = first.findViewById(R.id.wrongAnswerTextView);
        await(() -> wrong.getVisibility() == View.VISIBLE);
        assertEquals("Maus", wrong.getText().toString());

        // The card is asked again; once that retry is answered, every card is unanswered again.
        ViewPager2 pager = example.findViewById(R.id.exerciseViewPager);
        // The wrong answer adds a retry page, so one card makes two pages.
        await(() -> pager.getAdapter().getItemCount() == 2);
        assertEquals(Boolean.FALSE, ExerciseDiScope.Companion.requireScope().getState().getCards().get(0).getBase().isAnswerCorrect());
        // The pager moves without smooth scrolling, so page 1 is laid out straight away.
        pager.setCurrentItem(1, false);
        View retry = page(example, 1);
        ((EditText) retry.findViewById(R.id.answerEditText)).setText("house");
        // The retry is answered with the right answer.
        retry.findViewById(R.id.checkButton).performClick();
        // After the last open card is answered, every answer is reset to null.
        await(() -> ExerciseDiScope.Companion.requireScope().getState().getCards().stream()
                .allMatch(card -> card.getBase().isAnswerCorrect() == null));
        // The restarted example asks again at the current page.
        await(() -> page(example, 1).findViewById(R.id.answerEditText).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anAnswerInTheTimerExampleStaysWhenTheExampleMovesAwayAndBack() throws Exception {
        DeckSettingsScreens.start();
        DeckSettingsScreens.openDeckSettings().setCards(new ReadOnlyList<>(java.util.Arrays.asList(
                new CardPrototype(71L, "Haus", "house", false).toCard(), new CardPrototype(72L, "Maus", "mouse", false).toCard())));
        // Each card gets three seconds.
        View example = timerExample("3");
        app.quiz.hint.Exercise.ExerciseState state = ExerciseDiScope.Companion.requireScope().getState();
        app.quiz.hint.ExerciseCard.Base card = state.getCards().get(0).getBase();
        page(example).findViewById(R.id.rememberButton).performClick();
        // The first card is answered before its time runs out.
        await(() -> Boolean.TRUE.equals(card.isAnswerCorrect()));

        // Moved as the pager's page changes move it. Each move waits for the pager to follow, as a
        // swipe made before the pager has caught up is undone by the position it then shows.
        ViewPager2 pager = example.findViewById(R.id.exerciseViewPager);
        ExerciseDiScope.Companion.requireScope().getStore().postEvent(new QuitSheetAction.MoveTo(1));
        // Both the exercise state and the pager must reach the new position before the next move.
        await(() -> state.getCurrentPosition() == 1 && pager.getCurrentItem() == 1);
        ExerciseDiScope.Companion.requireScope().getStore().postEvent(new QuitSheetAction.MoveTo(0));
        await(() -> state.getCurrentPosition() == 0 && pager.getCurrentItem() == 0);
        // Longer than the three seconds the card had to answer.
        Thread.sleep(4000);
        // The sleep is four seconds, longer than the three allowed. The answer given in time stays
        // correct, and the card does not expire.
        assertEquals(Boolean.TRUE, card.isAnswerCorrect());
        assertEquals(false, card.isExpired());
    }
}
