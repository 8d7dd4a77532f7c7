/*
 * Checks that a card search returns every card whose question or answer contains the typed text,
 * ignoring case, whether the searcher is given the whole global state or one deck. The helpers
 * build decks from card prototypes and a global state with one fixed filter. The search helper
 * starts a search and polls the searcher's state until the scan has stopped and the expected count
 * is present, or five seconds pass. It then checks that each result carries the searched text and
 * turns each result into a "deck:question" string.
 */
package search;

import static org.junit.Assert.assertEquals;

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
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardsSearcherTest {
    private static Deck deck(long id, String name, Card... cards) {
        return new Deck(id, name, new ReadOnlyList<>(Arrays.asList(cards)), Card2.Companion.getDefault());
    }

    private static Card card(long id, String question, String answer) {
        return new CardPrototype(id, question, answer, false).toCard();
    }

    private static GlobalState globalState(Deck... decks) {
        CardFilter filter = new CardFilter(1L, -1, new IntRange(0, 6), null, null);
        return new GlobalState(new ReadOnlyList<>(Arrays.asList(decks)), new ReadOnlyList<>(Collections.emptyList()),
                new ReadOnlyList<>(Collections.emptyList()), filter, filter, false, 1);
    }

    /** Searches and waits for the background scan to publish its final result. */
    private static List<String> search(CardsSearcher searcher, String text, int expected) throws InterruptedException {
        searcher.search(text);
        long deadline = System.currentTimeMillis() + 5000;
        // The loop ends only when the searcher has stopped and the count matches. If the deadline
        // passes first, the loop gives up and the assertions below compare whatever result is
        // present.
        while (System.currentTimeMillis() < deadline
                && (searcher.getState().isSearching() || searcher.getState().getSearchResult().size() != expected)) {
            Thread.sleep(10);
        }
        // The extra pause gives any result still being published time to land before it is read.
        Thread.sleep(50);
        List<String> found = new ArrayList<>();
        for (FoundCard f : searcher.getState().getSearchResult()) {
            // Each result records the text it was found for, so a result left over from an earlier
            // search fails here.
            assertEquals(text, f.getSearchText());
            found.add(f.getDeck().getName() + ":" + f.getCard().getQuestion());
        }
        return found;
    }

    @Test
    public void searchMatchesQuestionOrAnswerIgnoringCaseOverAllDecksOrOneDeck() throws InterruptedException {
        Deck spanish = deck(1L, "Spanish", card(11L, "gato", "Cat"), card(12L, "perro", "dog"));
        Deck french = deck(2L, "French", card(21L, "chat", "cat"), card(22L, "cathédrale", "cathedral"),
                card(23L, "chien", "dog"));

        CardsSearcher all = new CardsSearcher(globalState(spanish, french));
        // "cAt" matches gato by its answer "Cat", chat by its answer "cat", and cathédrale by both
        // fields. It misses perro and chien. Spanish comes before French because of the order the
        // decks were passed in.
        assertEquals(Arrays.asList("Spanish:gato", "French:chat", "French:cathédrale"), search(all, "cAt", 3));
        // "CHAT" matches only the question "chat". "cathédrale" holds "cath", not "chat".
        assertEquals(Collections.singletonList("French:chat"), search(all, "CHAT", 1));
        assertEquals(Collections.emptyList(), search(all, "horse", 0));

        // This searcher sees only the Spanish deck, so "dog" finds perro but not the French chien.
        CardsSearcher oneDeck = new CardsSearcher(spanish);
        assertEquals(Arrays.asList("Spanish:perro"), search(oneDeck, "dog", 1));
    }
}
