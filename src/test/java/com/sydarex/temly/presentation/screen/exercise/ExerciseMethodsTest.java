/*
 * Robolectric tests check how each testing method (Manual, Off, Quiz, Entry) answers and grades a
 * card, and how the exercise's side controls behave: edit card, deck settings, mark as learned,
 * the position label and the quit sheet. startExercise() stores the app container in a field, adds
 * a deck, opens the card filter and starts the exercise, then waits for the first page to show a
 * question. The database helpers dbGrade, dbTested, awaitGrade and awaitCount query the card table
 * through that container, so they work only after startExercise has run. Views are reached through
 * page(), which reads pages from the ViewPager2's inner RecyclerView. Every asynchronous result is
 * polled with await before it is asserted.
 */
package com.sydarex.temly.presentation.screen.exercise;

import static com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest.addDeck;
import static com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest.await;
import static com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest.openFilter;
import static com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest.shown;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.bootstrap.AppContainer;
import app.cards.Deck;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.domain.entity.TestingMethod;
import com.sydarex.temly.presentation.common.App;
import kotlin.ranges.IntRange;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ExerciseMethodsTest {
    /**
     * Set by startExercise and used by every database helper.
     */
    private AppContainer container;

    /** Opens the card filter for a new deck of the given method and starts its exercise. */
    private FragmentActivity startExercise(long deckId, TestingMethod method, String... qa) throws Exception {
        return startExercise(true, deckId, method, qa);
    }

    /** The same, with the deck's question display setting. */
    private FragmentActivity startExercise(boolean questionDisplayed, long deckId, TestingMethod method, String... qa) throws Exception {
        // Sets the card filter's grade range to 0 through 6 before the deck is added.
        container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        container.getGlobalState().getCardFilter().setGradeRange(new IntRange(0, 6));
        Deck deck = addDeck(container, deckId, method, qa);
        // The question display setting is changed on the deck before the filter is opened, so the
        // exercise started from it sees that value.
        deck.getSettings().setQuestionDisplayed(questionDisplayed);
        FragmentActivity activity = openFilter(container, deck);
        activity.findViewById(R.id.startExerciseButton).performClick();
        await(() -> shown(activity) instanceof ExerciseFragment && page(activity, 0) != null
                && !text(page(activity, 0), R.id.questionTextView).isEmpty());
        return activity;
    }

    /**
     * Returns the page at the given adapter position, or null while the pager or that holder is
     * not yet created. Only pages the RecyclerView has laid out have holders, which is why callers
     * wait on a non-null result.
     */
    private static View page(FragmentActivity activity, int position) {
        ViewPager2 pager = activity.findViewById(R.id.exerciseViewPager);
        if (pager == null) return null;
        RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Reads the card's grade column as a single number.
     */
    private long dbGrade(long cardId) throws Exception {
        return AppStartTest.count(container, "SELECT grade FROM CardDb WHERE id = " + cardId);
    }

    /**
     * Yields 1 once the card has a lastTestedAt value and 0 before that.
     */
    private long dbTested(long cardId) throws Exception {
        return AppStartTest.count(container, "SELECT count(*) FROM CardDb WHERE lastTestedAt IS NOT NULL AND id = " + cardId);
    }

    /**
     * Polls until the card has both the expected grade and a test time, then asserts both. The
     * checked exception is wrapped inside the lambda so it can be thrown from there.
     */
    private void awaitGrade(long cardId, long grade) throws Exception {
        await(() -> {
            try {
                return dbGrade(cardId) == grade && dbTested(cardId) == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(grade, dbGrade(cardId));
        assertEquals(1, dbTested(cardId));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void manualRememberRaisesTheGradeAndSwitchingToNotRememberTakesItBelowTheStart() throws Exception {
        FragmentActivity activity = startExercise(911L, TestingMethod.Manual, "cat", "Katze");
        View page = page(activity, 0);
        // Card ids in these tests are the deck id times 100 plus twice the card's index, so deck
        // 911's only card is 91100.
        assertEquals("cat", text(page, R.id.questionTextView));

        page.findViewById(R.id.rememberButton).performClick();
        await(() -> page.findViewById(R.id.answerTextView).getVisibility() == View.VISIBLE);
        assertEquals("Katze", text(page, R.id.answerTextView));
        // Remembering takes the grade from 0 to 1 and marks the card as tested.
        awaitGrade(91100L, 1);

        // A manual answer can be switched; the grade is replayed from the start grade 0, and
        // a wrong answer queues the card once more.
        page.findViewById(R.id.notRememberButton).performClick();
        awaitGrade(91100L, 0);
        ViewPager2 pager = activity.findViewById(R.id.exerciseViewPager);
        await(() -> pager.getAdapter().getItemCount() == 2);
        assertEquals(2, pager.getAdapter().getItemCount());
    }

    /**
     * Reads the button's background tint, which the screen sets to show the chosen and the right
     * answer. The cast fails if the view is not a Button.
     */
    private static int tint(View button) {
        return ((android.widget.Button) button).getBackgroundTintList().getDefaultColor();
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    @Test
    public void aManualAnswerShowsWhichButtonWasChosen() throws Exception {
        FragmentActivity activity = startExercise(918L, TestingMethod.Manual, "cat", "Katze");
        View page = page(activity, 0);
        page.findViewById(R.id.notRememberButton).performClick();
        // Only the chosen button takes the wrong-answer color, and the other button keeps a
        // different tint.
        await(() -> tint(page.findViewById(R.id.notRememberButton)) == color(R.color.answer_wrong));
        assertEquals(color(R.color.answer_wrong), tint(page.findViewById(R.id.notRememberButton)));
        org.junit.Assert.assertNotEquals(color(R.color.answer_wrong), tint(page.findViewById(R.id.rememberButton)));
    }

    @Test
    public void withQuestionDisplayOffTheQuestionShowsOnlyOnceAnswered() throws Exception {
        // With the Off method and the question display turned off, the question is INVISIBLE, so
        // it keeps its space, until the answer is shown.
        FragmentActivity activity = startExercise(false, 919L, TestingMethod.Off, "sun", "Sonne");
        View question = page(activity, 0).findViewById(R.id.questionTextView);
        await(() -> question.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, question.getVisibility());
        page(activity, 0).findViewById(R.id.showAnswerButton).performClick();
        await(() -> question.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, question.getVisibility());
    }

    @Test
    public void offShowsTheAnswerAndCountsTheCardAsKnown() throws Exception {
        FragmentActivity activity = startExercise(912L, TestingMethod.Off, "sun", "Sonne");
        View page = page(activity, 0);
        assertEquals("sun", text(page, R.id.questionTextView));

        page.findViewById(R.id.showAnswerButton).performClick();
        await(() -> page.findViewById(R.id.answerTextView).getVisibility() == View.VISIBLE);
        assertEquals("Sonne", text(page, R.id.answerTextView));
        // The show answer button hides itself, and Off counts the card as remembered by raising
        // its grade to 1.
        assertEquals(View.GONE, page.findViewById(R.id.showAnswerButton).getVisibility());
        awaitGrade(91200L, 1);
    }

    @Test
    public void quizThePickedRightVariantRaisesTheGrade() throws Exception {
        FragmentActivity activity = startExercise(913L, TestingMethod.Quiz,
                "one", "eins", "two", "zwei", "three", "drei", "four", "vier");
        ViewPager2 pager = activity.findViewById(R.id.exerciseViewPager);
        // Uses the page at the pager's current item rather than position 0, since the quiz may
        // open on another card.
        View page = page(activity, pager.getCurrentItem());
        await(() -> ((LinearLayout) page.findViewById(R.id.variantsLayout)).getChildCount() == 4);
        String question = text(page, R.id.questionTextView);
        // The right answer and the card id follow from the shown question. For "three", the index
        // is 2, so the id is 91300 + 2 * 2 = 91304.
        String right = question.equals("one") ? "eins" : question.equals("two") ? "zwei" : question.equals("three") ? "drei" : "vier";
        long cardId = 91300L + 2L * java.util.Arrays.asList("one", "two", "three", "four").indexOf(question);
        LinearLayout variants = page.findViewById(R.id.variantsLayout);
        for (int i = 0; i < variants.getChildCount(); i++) {
            TextView variant = (TextView) variants.getChildAt(i);
            if (variant.getText().toString().equals(right)) variant.performClick();
        }
        awaitGrade(cardId, 1);
        await(() -> page.findViewById(R.id.answerTextView).getVisibility() == View.VISIBLE);
        assertEquals(right, text(page, R.id.answerTextView));
    }

    @Test
    public void aWrongQuizAnswerMarksTheChosenAndTheRightVariantsApart() throws Exception {
        FragmentActivity activity = startExercise(920L, TestingMethod.Quiz, "one", "eins", "two", "zwei", "three", "drei", "four", "vier");
        View page = page(activity, ((ViewPager2) activity.findViewById(R.id.exerciseViewPager)).getCurrentItem());
        LinearLayout variants = page.findViewById(R.id.variantsLayout);
        await(() -> variants.getChildCount() == 4);
        String question = text(page, R.id.questionTextView);
        String right = question.equals("one") ? "eins" : question.equals("two") ? "zwei" : question.equals("three") ? "drei" : "vier";
        View chosen = null, correct = null;
        for (int i = 0; i < variants.getChildCount(); i++) {
            TextView variant = (TextView) variants.getChildAt(i);
            // With four variants, exactly one is right; the loop leaves chosen at the last wrong
            // one.
            if (variant.getText().toString().equals(right)) correct = variant; else chosen = variant;
        }
        chosen.performClick();
        View wrong = chosen, missed = correct;
        // The chosen wrong variant takes the wrong-answer color, and the unchosen right one takes
        // its own correct-not-selected color.
        await(() -> tint(wrong) == color(R.color.answer_wrong));
        assertEquals(color(R.color.answer_wrong), tint(wrong));
        assertEquals(color(R.color.answer_correct_not_selected), tint(missed));
    }

    @Test
    public void entryAWrongTypedAnswerShowsBothAnswersLowersTheGradeAndAsksAgain() throws Exception {
        FragmentActivity activity = startExercise(914L, TestingMethod.Entry, "house", "Haus");
        View page = page(activity, 0);
        EditText answer = page.findViewById(R.id.answerEditText);
        await(() -> answer.getVisibility() == View.VISIBLE);

        // "Maus" does not match "Haus", so the check fails. The page then shows the typed answer
        // and the right one, hides the input, stores grade 0 and queues the card again as a second
        // page.
        answer.setText("Maus");
        page.findViewById(R.id.checkButton).performClick();
        await(() -> page.findViewById(R.id.wrongAnswerTextView).getVisibility() == View.VISIBLE);
        assertEquals("Maus", text(page, R.id.wrongAnswerTextView));
        assertEquals("Haus", text(page, R.id.answerTextView));
        assertEquals(View.GONE, answer.getVisibility());
        awaitGrade(91400L, 0);
        ViewPager2 pager = activity.findViewById(R.id.exerciseViewPager);
        await(() -> pager.getAdapter().getItemCount() == 2);
        assertEquals(2, pager.getAdapter().getItemCount());

        // The retry page takes the typed answer in any case.
        pager.setCurrentItem(1, false);
        // Page 1 gets a holder only after the pager has moved to it.
        await(() -> page(activity, 1) != null);
        View retry = page(activity, 1);
        ((EditText) retry.findViewById(R.id.answerEditText)).setText(" haus ");
        retry.findViewById(R.id.checkButton).performClick();
        // A match is signalled by the shown answer with no wrong-answer view, and the surrounding
        // spaces do not stop it.
        await(() -> retry.findViewById(R.id.answerTextView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, retry.findViewById(R.id.wrongAnswerTextView).getVisibility());
    }

    @Test
    public void markAsLearnedStoresTheCardAsLearnedAndASecondTapUnmarksIt() throws Exception {
        FragmentActivity activity = startExercise(916L, TestingMethod.Manual, "cat", "Katze");
        View button = activity.findViewById(R.id.markAsLearnedButton);
        // The content description reflects the learned state and flips on each tap. The isLearned
        // column follows it, 1 and then 0.
        await(() -> "Mark as learned".contentEquals(button.getContentDescription()));
        button.performClick();
        await(() -> "Mark as not learned".contentEquals(button.getContentDescription()));
        awaitLearned(1);
        button.performClick();
        await(() -> "Mark as learned".contentEquals(button.getContentDescription()));
        awaitLearned(0);
    }

    private void awaitLearned(long learned) throws Exception {
        // Card 91600 is the only card of deck 916.
        awaitCount("SELECT isLearned FROM CardDb WHERE id = 91600", learned);
    }

    /**
     * Polls a one-number query until it equals the expected value, then asserts it once more.
     */
    private void awaitCount(String sql, long expected) throws Exception {
        await(() -> {
            try {
                return AppStartTest.count(container, sql) == expected;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(expected, AppStartTest.count(container, sql));
    }

    /** The cards editor's page of the card, once its fields are filled. */
    public static View editorPage(FragmentActivity activity, long cardId) throws Exception {
        // A one-element array lets the lambda hand the found page back to the caller.
        View[] page = new View[1];
        await(() -> {
            androidx.fragment.app.Fragment editor = shown(activity);
            if (!(editor instanceof com.sydarex.temly.presentation.screen.ralretec.RalreTecFragment) || editor.getView() == null) return false;
            View root = editor.requireView().getRootView();
            // Forces a measure and layout at 1080 by 1920 on each poll so the editor's pager can
            // attach its pages without a real window.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // FragmentStateAdapter tags each page fragment "f" plus its item id, so the card id
            // finds that card's page.
            androidx.fragment.app.Fragment qa = editor.getChildFragmentManager().findFragmentByTag("f" + cardId);
            page[0] = qa == null ? null : qa.getView();
            // The page counts as ready only once its label is visible.
            return page[0] != null && page[0].findViewById(R.id.cardLabelTextView).getVisibility() == View.VISIBLE;
        });
        return page[0];
    }

    @Test
    public void theEditCardButtonEditsTheShownCardAsTheExercisesCurrentCard() throws Exception {
        FragmentActivity activity = startExercise(921L, TestingMethod.Off, "sun", "Sonne");
        // Card 92100 should open in the editor labelled as the exercise's current card. Saving a
        // new question updates the database, and the exercise page shows it on return.
        activity.findViewById(R.id.editCardButton).performClick();
        View editor = editorPage(activity, 92100L);
        assertEquals("Current card of the exercise", text(editor, R.id.cardLabelTextView));
        assertEquals("sun", text(editor, R.id.questionEditText));
        ((EditText) editor.findViewById(R.id.questionEditText)).setText("star");
        activity.findViewById(R.id.saveCardsButton).performClick();
        awaitCount("SELECT count(*) FROM CardDb WHERE id = 92100 AND question = 'star'", 1);
        await(() -> shown(activity) instanceof ExerciseFragment && page(activity, 0) != null
                && "star".equals(text(page(activity, 0), R.id.questionTextView)));
        assertEquals("star", text(page(activity, 0), R.id.questionTextView));
    }

    @Test
    public void theDeckSettingsButtonOpensOnlyTheSettingsOfTheShownCardsDeck() throws Exception {
        FragmentActivity activity = startExercise(922L, TestingMethod.Off, "sun", "Sonne");
        activity.findViewById(R.id.editDeckSettingsButton).performClick();
        // Waits for the deck settings screen showing deck 922's name. The hidden tab bar and the
        // pager on its first tab show that only this deck's settings are open.
        await(() -> shown(activity) instanceof com.sydarex.temly.presentation.screen.soldatro.SoldaTroFragment
                && "deck 922".equals(((TextView) activity.findViewById(R.id.deckNameTextView)).getText().toString()));
        assertEquals("deck 922", ((TextView) activity.findViewById(R.id.deckNameTextView)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tabLayout).getVisibility());
        assertEquals(0, ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void thePositionLabelShowsTheCardsPositionAndCount() throws Exception {
        FragmentActivity activity = startExercise(917L, TestingMethod.Off, "sun", "Sonne", "moon", "Mond", "star", "Stern");
        TextView label = activity.findViewById(R.id.positionTextView);
        // The label is the 1-based position over the card count, so moving to index 1 shows "2/3".
        await(() -> "1/3".equals(label.getText().toString()));
        assertEquals("1/3", label.getText().toString());
        ((ViewPager2) activity.findViewById(R.id.exerciseViewPager)).setCurrentItem(1, false);
        await(() -> "2/3".equals(label.getText().toString()));
        assertEquals("2/3", label.getText().toString());
    }

    @Test
    public void backOpensTheQuitSheetThatGoesToTheUnansweredCardOrQuits() throws Exception {
        FragmentActivity activity = startExercise(915L, TestingMethod.Off, "sun", "Sonne", "moon", "Mond");
        View first = page(activity, 0);
        first.findViewById(R.id.showAnswerButton).performClick();
        await(() -> first.findViewById(R.id.answerTextView).getVisibility() == View.VISIBLE);

        // After the first of two cards is answered, back opens the quit sheet, which counts one
        // unanswered card. Its button jumps to that card at position 1, and a second back followed
        // by quit leaves the exercise.
        activity.onBackPressed();
        app.exercise.adapter.QuitExerciseBottomSheet sheet = quitSheet(activity);
        await(() -> "1".equals(((TextView) sheet.requireView().findViewById(R.id.unansweredCardNumberTextView)).getText().toString()));
        sheet.requireView().findViewById(R.id.showUnansweredCardButton).performClick();
        ViewPager2 pager = activity.findViewById(R.id.exerciseViewPager);
        await(() -> pager.getCurrentItem() == 1);

        activity.onBackPressed();
        quitSheet(activity).requireView().findViewById(R.id.quitExerciseButton).performClick();
        await(() -> !(shown(activity) instanceof ExerciseFragment));
    }

    /**
     * Searches the shown fragment's child fragments for a quit sheet that already has a view,
     * polling because the sheet attaches asynchronously. If several match, the last one found is
     * returned.
     */
    private static app.exercise.adapter.QuitExerciseBottomSheet quitSheet(FragmentActivity activity) throws Exception {
        app.exercise.adapter.QuitExerciseBottomSheet[] sheet = new app.exercise.adapter.QuitExerciseBottomSheet[1];
        await(() -> {
            for (androidx.fragment.app.Fragment child : shown(activity).getChildFragmentManager().getFragments()) {
                if (child instanceof app.exercise.adapter.QuitExerciseBottomSheet && child.getView() != null) {
                    sheet[0] = (app.exercise.adapter.QuitExerciseBottomSheet) child;
                }
            }
            return sheet[0] != null;
        });
        return sheet[0];
    }
}
