/*
 * Tests DeckSession on its own and against the running app. DeckSessionFactory creates a named
 * deck with one blank card and returns null for a name already taken. save pushes EditableCard
 * edits onto the deck's cards, and, once the container's bootstrapper has run, into the CardDb
 * table. ShortTermRepository stores an unsaved session and restores it. Checks against storage
 * poll, because the write can land after the call returns, and each loop gives up after 200 tries
 * 25 ms apart.
 */
package app.ralretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.bootstrap.AppContainer;
import app.cards.Card;
import app.cards.Deck;
import app.cards.GlobalState;
import app.deck.session.DeckSessionFactory;
import app.persistence.shortterm.ShortTermRepository;
import com.squareup.sqldelight.db.SqlCursor;
import app.cards.importer.CardPrototype;
import app.quiz.hint.CardFilter;
import kotlin.ranges.IntRange;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.presentation.common.App;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DeckSessionTest {

    /** Polls the row written by the event writer until it matches; gives the last row read. */
    private static String cardRow(AppContainer container, long id, String expected) throws Exception {
        String row = null;
        for (int i = 0; i < 200; i++) {
            // The id is concatenated into the SQL. The single column joins question, answer and
            // grade with '/', so a card q, a, grade 3 reads "q/a/3".
            SqlCursor cursor = container.getComponent().executeQuery(null,
                    "SELECT question || '/' || answer || '/' || grade FROM CardDb WHERE id = " + id, 0, null);
            // A missing row reads as null, which never equals expected, so polling goes on.
            row = cursor.next() ? cursor.getString(0) : null;
            cursor.close();
            if (expected.equals(row)) return row;
            Thread.sleep(25);
        }
        // After 200 tries the last row read is returned, so the failing assert shows what the
        // table held instead.
        return row;
    }

    @Test
    public void createOpensANewDeckWithOneBlankCardAndRefusesATakenName() throws Exception {
        GlobalState globalState = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication()).getGlobalState();
        DeckSession session = DeckSessionFactory.INSTANCE.create("Fresh deck", globalState);

        // Called right after the first create added a deck with this name, so it returns null.
        assertNull(DeckSessionFactory.INSTANCE.create("Fresh deck", globalState));

        assertNotNull(session);
        assertTrue(globalState.getDecks().contains(session.getDeck()));
        assertEquals(1, session.getConfig().getEditableCards().size());
        // The one card starts with an empty question.
        assertEquals("", session.getConfig().getEditableCards().get(0).getQuestion());
    }

    @Test
    public void savedEditsOfANewDeckReachItsCardsAndTheDatabase() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        DeckSession session = DeckSessionFactory.INSTANCE.create("Edited deck", container.getGlobalState());
        EditableCard editable = session.getConfig().getEditableCards().get(0);
        editable.setQuestion("q");
        editable.setAnswer("a");
        editable.setGrade(3);

        session.save();
        // Runs the bootstrapper after save; cardRow still polls, since the row can appear later.
        container.getBootstrapper().execute();
        Card card = session.getDeck().getCards().get(0);

        // The grade is read from the EditableCard, so on the Card only question and answer are
        // checked here; the database row checks all three.
        assertEquals(Arrays.asList("q", "a", 3), Arrays.asList(card.getQuestion(), card.getAnswer(), editable.getGrade()));
        assertEquals("q/a/3", cardRow(container, card.getId(), "q/a/3"));
    }

    @Test
    public void editsOfAnExistingCardAreSetOnItAndABlankAddedCardIsDropped() {
        Card card = new CardPrototype(1L, "q1", "a1", false).toCard();
        Deck deck = new Deck(10L, "D", new app.diff.ReadOnlyList<>(Collections.singletonList(card)),
                app.cards.Card2.Companion.getDefault());
        CardFilter filter = new CardFilter(1L, -1, new IntRange(0, 6), null, null);
        GlobalState globalState = new GlobalState(new app.diff.ReadOnlyList<>(Collections.singletonList(deck)),
                new app.diff.ReadOnlyList<>(Collections.emptyList()), new app.diff.ReadOnlyList<>(Collections.emptyList()),
                filter, filter, false, 1);
        EditableCard edited = new EditableCard(card, deck);
        // The second EditableCard wraps a blank card (empty question and answer) that is not in
        // the deck; the start position is 1.
        DeckSession session = new DeckSession(deck, false, new RalreTec.DeckSessionConfig(
                Arrays.asList(edited, new EditableCard(new CardPrototype(2L, "", "", false).toCard(), deck)), 1), globalState);
        edited.setAnswer("changed");
        edited.setLearned(true);

        session.save();

        // After save the deck still holds only the original card, because the blank added card was
        // dropped.
        assertEquals(Collections.singletonList(card), deck.getCards());
        // The edits are set on the same Card object that the test kept, not on a replacement.
        assertEquals("changed", card.getAnswer());
        assertTrue(card.isLearned());
    }

    @Test
    public void configOpensAtTheStartPositionOrAtTheFirstCardWhenTheStartIsOutsideTheList() {
        Deck deck = new Deck(10L, "D", new app.diff.ReadOnlyList<>(Collections.emptyList()),
                app.cards.Card2.Companion.getDefault());
        EditableCard first = new EditableCard(new CardPrototype(1L, "q1", "a1", false).toCard(), deck);
        EditableCard second = new EditableCard(new CardPrototype(2L, "q2", "a2", false).toCard(), deck);

        // Position 1 lies inside the two-card list, so the session opens there.
        assertEquals(1, new RalreTec.DeckSessionConfig(Arrays.asList(first, second), 1).getCurrentPosition());
        RalreTec.DeckSessionConfig notFound = new RalreTec.DeckSessionConfig(Arrays.asList(first, second), -1);
        // Position -1 lies outside the list, so the current position falls back to 0 while the
        // start position keeps -1.
        assertEquals(0, notFound.getCurrentPosition());
        assertEquals(-1, notFound.getStartPosition());
    }

    @Test
    public void shortTermRepositoryRestoresTheSessionWithItsEditsAndPosition() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        DeckSession session = DeckSessionFactory.INSTANCE.create("Kept deck", container.getGlobalState());
        // This edit is never saved, so only the stored session state can bring it back.
        session.getConfig().getEditableCards().get(0).setQuestion("unsaved");
        ShortTermRepository repository = new ShortTermRepository(container.getJson(),
                container.getDatabase(), container.getGlobalState(), "RalreTecTest");

        repository.setState(session);
        RalreTec restored = null;
        // Same polling as in cardRow: getState throws NoSuchElementException until the stored
        // state can be read.
        for (int i = 0; i < 200 && restored == null; i++) {
            try {
                restored = repository.getState();
            } catch (java.util.NoSuchElementException notYet) {
                Thread.sleep(25);
            }
        }

        // The restored session refers to the same Deck instance that the global state holds.
        assertSame(session.getDeck(), ((DeckSession) restored).getDeck());
        assertEquals("unsaved", restored.getConfig().getEditableCards().get(0).getQuestion());
        // Position 0 is the new deck's single card.
        assertEquals(0, restored.getConfig().getCurrentPosition());
    }
}
