/*
 * Checks how Exercise grades answers in a session built by DeckSession from one deck of two due
 * cards. Correct and incorrect answers move a card's grade according to the grading settings. A
 * wrong answer appends a retry of the same card, and switching that answer to correct drops the
 * retry and regrades from the starting grade. In Entry mode, typed answers are compared ignoring
 * case and surrounding spaces.
 */
package app.quiz.hint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.cards.Card;
import app.cards.Card2;
import app.cards.Deck;
import app.cards.GlobalState;
import app.cards.importer.CardPrototype;
import app.cards.schedule.CardUtils;
import app.diff.ReadOnlyList;
import com.sydarex.temly.domain.entity.TestingMethod;
import java.util.Arrays;
import java.util.Collections;
import kotlin.ranges.IntRange;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {
    /**
     * Both cards start at grade 3. JUnit builds them fresh for each test, so grade changes do not
     * carry over between tests.
     */
    private final Card first = card(1L, "q1", "a1");
    private final Card second = card(2L, "q2", "a2");

    private static Card card(long id, String question, String answer) {
        Card card = new CardPrototype(id, question, answer, false).toCard();
        card.setGrade(3);
        return card;
    }

    // Built the way the exercise screen builds it: DeckSession picks the due cards of the deck.
    private Exercise exercise(TestingMethod method) {
        // The default preset is copied so that setTestingMethod leaves Card2's shared default
        // unchanged.
        Card2 settings = Card2.Companion.getDefault().copy();
        settings.setTestingMethod(method);
        Deck deck = new Deck(10L, "D", new ReadOnlyList<>(Arrays.asList(first, second)), settings);
        CardFilter filter = new CardFilter(1L, -1, new IntRange(0, 6), null, null);
        GlobalState globalState = new GlobalState(new ReadOnlyList<>(Collections.singletonList(deck)),
                new ReadOnlyList<>(Collections.emptyList()), new ReadOnlyList<>(Collections.emptyList()),
                filter, filter, false, 1);
        DeckSession session = new DeckSession(new DeckSession.State(Collections.singletonList(deck), filter), globalState);
        return new Exercise(session.buildSession());
    }

    /**
     * The card being asked is the one at currentPosition in the state's card list. Both can change
     * after perform and next.
     */
    private static ExerciseCard current(Exercise exercise) {
        Exercise.ExerciseState state = exercise.getExerciseQuestionState();
        return state.getCards().get(state.getCurrentPosition());
    }

    @Test
    public void answersChangeGradesByTheGradeSettingsAndAWrongAnswerIsAskedAgain() {
        Exercise exercise = exercise(TestingMethod.Manual);
        // The same state object is read again after later actions, so it reflects the exercise as
        // it changes.
        Exercise.ExerciseState state = exercise.getExerciseQuestionState();
        assertEquals(2, state.getCards().size());

        Card firstAsked = current(exercise).getBase().getCard();
        exercise.perform(Exercise.ExerciseAction.Correct.INSTANCE);
        // Default grading: +1 on a first correct answer, -1 on a first wrong one.
        assertEquals(4, firstAsked.getGrade());
        // The last test time is set, so the card is not due again before its interval passes.
        assertFalse(CardUtils.INSTANCE.isDue(firstAsked, Card2.Companion.getDefault().getIntervalScheme(), null));

        exercise.next();
        assertEquals(1, state.getCurrentPosition());
        Card secondAsked = current(exercise).getBase().getCard();
        exercise.perform(Exercise.ExerciseAction.Incorrect.INSTANCE);
        // A first wrong answer takes the grade from 3 to 2 and appends a retry, so the list grows
        // from 2 cards to 3.
        assertEquals(2, secondAsked.getGrade());
        assertEquals(3, state.getCards().size());
        assertFalse(exercise.isFinished());

        exercise.next();
        // The retry is the same Card object, so a grade change on the retry would land on the
        // original card.
        assertSame(secondAsked, current(exercise).getBase().getCard());
        // A repeated answer does not change the grade by default.
        exercise.perform(Exercise.ExerciseAction.Correct.INSTANCE);
        assertEquals(2, secondAsked.getGrade());
        // Answering the retry, the last card in the list, finishes the exercise.
        assertTrue(exercise.isFinished());

        exercise.next();
        // At the last index, next does not move past position 2.
        assertEquals(2, state.getCurrentPosition());
    }

    @Test
    public void switchingAWrongAnswerToCorrectDropsTheRetryAndRegradesFromTheStartGrade() {
        Exercise exercise = exercise(TestingMethod.Manual);
        Card card = current(exercise).getBase().getCard();

        exercise.perform(Exercise.ExerciseAction.Incorrect.INSTANCE);
        // The answer is switched to correct on the same card. The grade is regraded from the
        // starting 3 to 4, not from 2 to 3, and the appended retry is removed.
        exercise.perform(Exercise.ExerciseAction.Correct.INSTANCE);

        assertEquals(4, card.getGrade());
        assertEquals(2, exercise.getExerciseQuestionState().getCards().size());
    }

    @Test
    public void aTypedAnswerCountsWithoutCaseAndSurroundingSpaces() {
        Exercise exercise = exercise(TestingMethod.Entry);
        // With the Entry method, each exercise card is an EntryFlow.
        EntryFlow entry = (EntryFlow) current(exercise);
        Card card = entry.getBase().getCard();

        // " A1 " matches the answer "a1" because the comparison ignores surrounding spaces and
        // case, and the grade rises from 3 to 4.
        exercise.type(" " + card.getAnswer().toUpperCase() + " ");
        exercise.perform(Exercise.ExerciseAction.Submit.INSTANCE);
        assertEquals(Boolean.TRUE, entry.getBase().isAnswerCorrect());
        assertEquals(4, card.getGrade());

        exercise.next();
        EntryFlow other = (EntryFlow) current(exercise);
        exercise.type("wrong");
        exercise.perform(Exercise.ExerciseAction.Submit.INSTANCE);
        assertEquals(Boolean.FALSE, other.getBase().isAnswerCorrect());
        // A wrong typed answer is marked incorrect, and the text typed is kept as the selected
        // answer.
        assertEquals("wrong", other.getSelectedAnswer());
    }
}
