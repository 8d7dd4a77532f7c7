/*
 * Stores a batch card editor through BatchCardEditorStateProvider on the running app's container
 * and reads it back once the write is visible. A single selected card with an edited grade is
 * stored. The test checks three things: the restored selection points at the very Card held by the
 * deck, it keeps the grade edit, and the exercise and player come back null, just as they were
 * passed in.
 */
package app.ralretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.bootstrap.AppContainer;
import app.cards.Deck;
import app.export.DeckActionsTest;
import app.persistence.shortterm.BatchCardEditorStateProvider;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.presentation.common.App;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class BatchCardEditorStateProviderTest {

    @Test
    public void theSelectionIsRestoredWithItsEditsAndWithoutExerciseOrPlayer() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        Deck deck = DeckActionsTest.addDeck(container, "Selected", "one", "two");
        EditableCard selected = new EditableCard(deck.getCards().get(1), deck);
        selected.setGrade(4);
        BatchCardEditor editor = new BatchCardEditor(container.getGlobalState(),
                new BatchCardEditor.BatchCardEditorState(Collections.singletonList(selected)), null, null);
        BatchCardEditorStateProvider provider = new BatchCardEditorStateProvider(container.getJson(),
                container.getDatabase(), container.getGlobalState(), "BatchCardEditorTest");

        provider.setState(editor);
        BatchCardEditor restored = null;
        // The state can be stored after setState returns, so getState is retried every 25 ms, up
        // to 200 times (about five seconds), while it throws NoSuchElementException.
        for (int i = 0; i < 200 && restored == null; i++) {
            try {
                restored = provider.getState();
            } catch (java.util.NoSuchElementException notYet) {
                Thread.sleep(25);
            }
        }

        // If all 200 tries fail, restored stays null and this line throws, which fails the test.
        List<EditableCard> cards = new ArrayList<>(restored.getState().getSelectedCards());
        assertEquals(1, cards.size());
        // assertSame rather than equals: the restored EditableCard must wrap the deck's own Card
        // instance, not a copy read from storage.
        assertSame(deck.getCards().get(1), cards.get(0).getCard());
        assertEquals(4, cards.get(0).getGrade());
        assertNull(restored.getExercise());
        assertNull(restored.getPlayer());
    }
}
