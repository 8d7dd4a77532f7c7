/*
 * Covers deck naming in two parts. DeckNameValidator sorts a name as empty, occupied or ok, and
 * its three-argument validate renames the given deck in place only when the name is ok.
 * RenameDeckViewModel's name-check flow reflects the name typed into the shared dialog state.
 * RenameDeckDialogStateProvider writes that state to the database asynchronously and restores it,
 * with the deck resolved against the same GlobalState.
 */
package app.deck.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.AppDatabase;
import app.cards.Card;
import app.cards.Card2;
import app.cards.Deck;
import app.cards.GlobalState;
import app.db.AppGraphBuilder;
import app.deck.validation.DeckNameValidator;
import app.diff.ReadOnlyList;
import app.persistence.shortterm.RenameDeckDialogStateProvider;
import app.quiz.hint.CardFilter;
import app.ui.renamedeck.RenameDeckDialogState;
import app.ui.renamedeck.RenameDeckPurpose;
import com.sydarex.temly.domain.entity.NameCheckResult;
import com.sydarex.temly.presentation.screen.renamedeck.RenameDeckViewModel;
import java.util.Arrays;
import java.util.Collections;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.ranges.IntRange;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.serialization.json.Json;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenameDeckTest {
    /**
     * JUnit builds a new test instance for each method, so every test starts with fresh decks and
     * a fresh GlobalState.
     */
    private final Deck spanish = deck(1L, "Spanish");
    private final Deck french = deck(2L, "French");
    private final GlobalState globalState = globalState(spanish, french);

    private static Deck deck(long id, String name) {
        // Each deck has no cards and uses the shared default exercise preference instance.
        return new Deck(id, name, new ReadOnlyList<Card>(Collections.emptyList()), Card2.Companion.getDefault());
    }

    private static GlobalState globalState(Deck... decks) {
        // A single filter instance fills both filter slots of the state. The deck list comes
        // first, followed by two empty lists.
        CardFilter filter = new CardFilter(1L, -1, new IntRange(0, 6), null, null);
        return new GlobalState(new ReadOnlyList<>(Arrays.asList(decks)), new ReadOnlyList<>(Collections.emptyList()),
                new ReadOnlyList<>(Collections.emptyList()), filter, filter, false, 1);
    }

    @Test
    public void checkTellsEmptyOccupiedAndOkAndRenameAppliesOnlyOnOk() {
        assertEquals(NameCheckResult.Empty, DeckNameValidator.INSTANCE.check("", globalState));
        assertEquals(NameCheckResult.Occupied, DeckNameValidator.INSTANCE.validate("French", globalState));
        assertEquals(NameCheckResult.Ok, DeckNameValidator.INSTANCE.check("German", globalState));

        assertFalse(DeckNameValidator.INSTANCE.validate("French", spanish, globalState));
        // The deck's own current name also counts as taken, so validate returns false and the name
        // stays "Spanish".
        assertFalse(DeckNameValidator.INSTANCE.validate("Spanish", spanish, globalState));
        assertEquals("Spanish", spanish.getName());
        // This is the only call here that returns true, and it is the only one after which the
        // deck's name changes.
        assertTrue(DeckNameValidator.INSTANCE.validate("German", spanish, globalState));
        assertEquals("German", spanish.getName());
    }

    @Test
    public void viewModelChecksTheTypedNameAndTheDialogStateSurvivesInTheDatabase() throws Exception {
        RenameDeckDialogState state = new RenameDeckDialogState(new RenameDeckPurpose.ExistingDeck(french), "");
        RenameDeckViewModel viewModel = new RenameDeckViewModel(state, globalState);

        // The state is changed after the view model is built. The flow's first value still
        // reflects "Spanish", which another deck already uses.
        state.setTypedDeckName("Spanish");
        // The Java lambda serves as the suspend block, taking a scope and a continuation.
        // FlowKt.first suspends until the flow emits, then returns that single value.
        assertEquals(NameCheckResult.Occupied, BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> FlowKt.first(viewModel.getNameCheckFlow(), continuation)));

        AppDatabase database = AppGraphBuilder.INSTANCE.createDatabase(
                AppGraphBuilder.INSTANCE.createComponent(RuntimeEnvironment.getApplication()));
        RenameDeckDialogStateProvider provider = new RenameDeckDialogStateProvider(
                Json.Default, database, globalState, "renameDeck");
        // The write completes after setState returns. Until the row exists, getState throws, and
        // the loop below treats that as "not written yet".
        provider.setState(state);
        RenameDeckDialogState restored = null;
        // The loop makes at most 100 tries 50 ms apart, about 5 seconds. If the row never appears,
        // restored stays null and the assertion below fails with a NullPointerException.
        for (int attempt = 0; restored == null && attempt < 100; attempt++) {
            try {
                restored = provider.getState();
            } catch (RuntimeException notWrittenYet) {
                Thread.sleep(50);
            }
        }

        assertEquals("Spanish", restored.getTypedDeckName());
        // assertSame shows the restored purpose points at the very Deck held in globalState, not
        // at a deserialized copy.
        assertSame(french, ((RenameDeckPurpose.ExistingDeck) restored.getPurpose()).getDeck());
    }
}
