/*
 * Runs deck removal, merging and renaming against the running app's container and checks the
 * outcome in the DeckDb and CardDb tables. Each test changes the decks through GlobalState or a
 * deck action, then calls the bootstrapper's execute. awaitRow then polls raw SQL until the
 * asynchronous writer has produced the expected value. addDeck seeds a written deck before each
 * action so there are rows to check.
 */
package app.export;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.bootstrap.AppContainer;
import app.cards.Card;
import app.cards.Card2;
import app.cards.Deck;
import app.cards.DeckHolder;
import app.cards.GlobalState;
import app.cards.importer.CardPrototype;
import app.cards.schedule.CardUtils;
import app.diff.ReadOnlyList;
import app.ui.renamedeck.RenameDeckDialogState;
import app.ui.renamedeck.RenameDeckEvent;
import app.ui.renamedeck.RenameDeckMediator;
import app.ui.renamedeck.RenameDeckPurpose;
import app.ui.renamedeck.RenameDeckScope;
import com.squareup.sqldelight.db.SqlCursor;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.presentation.common.App;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DeckActionsTest {

    /**
     * Returns the first column of the first row as a string, or null when there is no row, and
     * closes the cursor. A count(*) query comes back as digits such as "2".
     */
    private static String query(AppContainer container, String sql) throws Exception {
        SqlCursor cursor = container.getComponent().executeQuery(null, sql, 0, null);
        String value = cursor.next() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /** Polls the database until the query gives the expected value (the writer works on its own thread). */
    private static void awaitRow(AppContainer container, String sql, String expected) throws Exception {
        // String.valueOf turns a null result into "null" so the comparison cannot throw. The loop
        // makes at most 200 tries 25 ms apart, idling the main looper each time so work posted
        // there can run. The final assertEquals reports the last value if the wait runs out.
        for (int i = 0; i < 200 && !String.valueOf(expected).equals(String.valueOf(query(container, sql))); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(expected, query(container, sql));
    }

    private static String deckCards(long deckId) {
        // The id is concatenated into the SQL as a number.
        return "SELECT count(*) FROM CardDb WHERE deckId = " + deckId;
    }

    private static String deckName(long deckId) {
        return "SELECT name FROM DeckDb WHERE id = " + deckId;
    }

    /** Adds a deck with the given questions to the app's decks and writes it. */
    public static Deck addDeck(AppContainer container, String name, String... questions) throws Exception {
        List<Card> cards = new ArrayList<>();
        // Each question gets a generated id and the answer "a".
        for (String question : questions) cards.add(new CardPrototype(CardUtils.INSTANCE.generateId(), question, "a", false).toCard());
        Deck deck = new Deck(CardUtils.INSTANCE.generateId(), name, new ReadOnlyList<>(cards), Card2.Companion.getDefault());
        GlobalState globalState = container.getGlobalState();
        // The deck list is copied and replaced through setDecks, not changed in place.
        List<Deck> decks = new ArrayList<>(globalState.getDecks());
        decks.add(deck);
        globalState.setDecks(new ReadOnlyList<>(decks));
        container.getBootstrapper().execute();
        // The method returns only once CardDb holds one row per question for the new deck, so
        // later steps start from a written deck.
        awaitRow(container, deckCards(deck.getId()), String.valueOf(questions.length));
        return deck;
    }

    @Test
    public void removingADeckRemovesItAndItsCardsFromTheDatabase() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        Deck deck = addDeck(container, "To remove", "q1", "q2");

        // removeDeck reports 1 here, for the single deck with this id.
        assertEquals(1, new DeckRemover(container.getGlobalState()).removeDeck(deck.getId()));
        container.getBootstrapper().execute();

        awaitRow(container, "SELECT count(*) FROM DeckDb WHERE id = " + deck.getId(), "0");
        awaitRow(container, deckCards(deck.getId()), "0");
    }

    @Test
    public void mergingIntoADeckLeavesItWithBothDecksCardsAndRemovesTheOther() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        Deck target = addDeck(container, "Target", "t1", "t2");
        Deck merged = addDeck(container, "Merged", "m1");
        DeckMerger merger = new DeckMerger(container.getGlobalState(), EmptyCoroutineContext.INSTANCE, 10000L);

        // The target comes first in the list and is also the deck held by DeckHolder. The ordinal
        // check below shows its cards stay first, with the merged deck's cards appended.
        int count = merger.merge(MergeDataKtKt.createMergeData(Arrays.asList(target, merged), new DeckHolder(target)));
        // The merger's scope is closed before the bootstrapper runs and before the rows are
        // checked.
        merger.closeScope();
        container.getBootstrapper().execute();

        assertEquals(1, count);
        awaitRow(container, deckCards(target.getId()), "3");
        awaitRow(container, "SELECT count(*) FROM DeckDb WHERE id = " + merged.getId(), "0");
        // The subquery orders by ordinal before group_concat, so the joined string shows the final
        // card order: t1,t2,m1.
        awaitRow(container, "SELECT group_concat(question) FROM (SELECT question FROM CardDb WHERE deckId = "
                + target.getId() + " ORDER BY ordinal)", "t1,t2,m1");
    }

    @Test
    public void renameKeepsTheNameWhenEmptyOrTakenAndWritesAGoodName() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        Deck deck = addDeck(container, "Old name", "q");
        addDeck(container, "Taken name");
        RenameDeckDialogState state = new RenameDeckDialogState(new RenameDeckPurpose.ExistingDeck(deck), "");
        RenameDeckMediator mediator = RenameDeckScope.Factory.create(state).getPresenter();

        // Trace: "" is empty and "Taken name" belongs to another deck, so after each of these the
        // stored name stays "Old name". Only "New name" passes the check and is written.
        for (String name : new String[] {"", "Taken name", "New name"}) {
            mediator.handleEvent(new RenameDeckEvent.TextChanged(name));
            mediator.handleEvent(RenameDeckEvent.Submit.INSTANCE);
            mediator.onActive();
            // The stored name is checked only for the rejected names, confirming each rejected
            // submit leaves the row unchanged.
            if (!name.equals("New name")) awaitRow(container, deckName(deck.getId()), "Old name");
        }
        // The mediator is disposed only after all three submits.
        mediator.dispose();

        assertEquals("New name", deck.getName());
        awaitRow(container, deckName(deck.getId()), "New name");
    }
}
