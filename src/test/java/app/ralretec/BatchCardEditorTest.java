/*
 * Tests BatchCardEditor selection and EditableCard copies without starting the app, on a two-card
 * deck inside a hand-built GlobalState. Selection matches cards by card id rather than by
 * EditableCard identity, and reset empties it. An EditableCard holds its own copy of the card's
 * fields, so edits on it leave the Card as it was.
 */
package app.ralretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.cards.Card;
import app.cards.Card2;
import app.cards.Deck;
import app.cards.GlobalState;
import app.cards.importer.CardPrototype;
import app.diff.ReadOnlyList;
import app.quiz.hint.CardFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.ranges.IntRange;
import org.junit.Test;

public class BatchCardEditorTest {
    /**
     * JUnit builds a new test instance for each test method, so these cards are fresh each time
     * and setLearned in one test does not reach another.
     */
    private final Card first = new CardPrototype(1L, "q1", "a1", false).toCard();
    private final Card second = new CardPrototype(2L, "q2", "a2", false).toCard();
    private final Deck deck = new Deck(10L, "D", new ReadOnlyList<>(Arrays.asList(first, second)),
            Card2.Companion.getDefault());

    private static GlobalState globalState(Deck deck) {
        CardFilter filter = new CardFilter(1L, -1, new IntRange(0, 6), null, null);
        // One CardFilter object fills both filter parameters of GlobalState.
        return new GlobalState(new ReadOnlyList<>(Collections.singletonList(deck)),
                new ReadOnlyList<>(Collections.emptyList()), new ReadOnlyList<>(Collections.emptyList()),
                filter, filter, false, 1);
    }

    /**
     * Reads the ids of the selected cards in the selection's iteration order.
     */
    private static List<Long> selectedIds(BatchCardEditor editor) {
        List<Long> ids = new ArrayList<>();
        for (EditableCard card : editor.getState().getSelectedCards()) {
            ids.add(card.getCard().getId());
        }
        return ids;
    }

    @Test
    public void toggleSelectsByCardIdAndANewEditableCardOfASelectedCardDeselectsIt() {
        BatchCardEditor editor = new BatchCardEditor(globalState(deck), new BatchCardEditor.BatchCardEditorState());
        EditableCard firstEditable = new EditableCard(first, deck);

        editor.toggle(firstEditable);
        editor.toggle(new EditableCard(second, deck));
        // Selection keeps insertion order: card 1, then card 2.
        assertEquals(Arrays.asList(1L, 2L), selectedIds(editor));
        // The first EditableCard toggled for card 1 is the object kept, so its edits are the ones
        // in the selection.
        assertSame(firstEditable, editor.getState().getSelectedCards().iterator().next());

        // A new EditableCard for card 1 is a different object, yet toggling it removes the
        // selected one, because matching goes by card id.
        editor.toggle(new EditableCard(first, deck));
        assertEquals(Collections.singletonList(2L), selectedIds(editor));
    }

    @Test
    public void resetClearsTheSelection() {
        BatchCardEditor editor = new BatchCardEditor(globalState(deck), new BatchCardEditor.BatchCardEditorState());
        editor.toggle(new EditableCard(first, deck));
        editor.toggle(new EditableCard(second, deck));

        editor.reset();

        assertTrue(editor.getState().getSelectedCards().isEmpty());
    }

    @Test
    public void editableCardStartsFromTheCardAndEditsLeaveTheCardUnchanged() {
        // The card is marked learned before wrapping, so the EditableCard can be seen to copy that
        // flag.
        second.setLearned(true);
        EditableCard editable = new EditableCard(second, deck);
        assertEquals("q2", editable.getQuestion());
        assertTrue(editable.isLearned());

        editable.setQuestion("changed");

        assertEquals("q2", second.getQuestion());
        // copy() carries the edited question, not the card's original one.
        assertEquals("changed", editable.copy().getQuestion());
    }
}
