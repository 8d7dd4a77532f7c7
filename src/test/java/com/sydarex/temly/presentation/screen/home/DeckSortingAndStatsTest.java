/*
 * Plain unit tests, with no Android runner, of the mapping from decks to home's row statistics and
 * of the comparator that orders those rows. The sorted helper maps decks with mapDeckStats, using
 * no deck lists and an empty query. It then sorts with DeckSortingComparator and reduces the rows
 * to names, so each expected order can be compared as a list of strings.
 */
package com.sydarex.temly.presentation.screen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.cards.Deck;
import app.deck.selection.DeckSortingComparator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class DeckSortingAndStatsTest {

    private static List<String> names(List<HomeViewModel.DeckStats> stats) {
        List<String> names = new ArrayList<>();
        for (HomeViewModel.DeckStats s : stats) names.add(s.getDeckName());
        return names;
    }

    private static List<String> sorted(List<Deck> decks, DeckSorting sorting) {
        List<HomeViewModel.DeckStats> stats = new ArrayList<>(
                DeckStatsMapperKt.mapDeckStats(decks, Collections.emptyList(), ""));
        stats.sort(new DeckSortingComparator(sorting));
        return names(stats);
    }

    @Test
    public void newDecksComeFirstWhateverTheDirectionAndTheCriterionOrdersTheRest() throws Exception {
        List<Deck> decks = Arrays.asList(
                HomeTestDecks.testedAt(HomeTestDecks.deck(1L, "old"), 1000.0),
                HomeTestDecks.deck(2L, "new"),
                HomeTestDecks.testedAt(HomeTestDecks.deck(3L, "recent"), 5000.0));

        // The deck named "new" has no test time and leads in both directions of LastTestedAt; the
        // tested decks follow as 5000 before 1000 for Desc and as 1000 before 5000 for Asc.
        assertEquals(Arrays.asList("new", "recent", "old"), sorted(decks, new DeckSorting(
                DeckSorting.Criterion.LastTestedAt, DeckSorting.Direction.Desc, true)));
        assertEquals(Arrays.asList("new", "old", "recent"), sorted(decks, new DeckSorting(
                DeckSorting.Criterion.LastTestedAt, DeckSorting.Direction.Asc, false)));
        // Under CreatedAt the untested deck gets no special place and falls between the other two.
        assertEquals(Arrays.asList("recent", "new", "old"), sorted(decks, new DeckSorting(
                DeckSorting.Criterion.CreatedAt, DeckSorting.Direction.Desc, false)));
    }

    @Test
    public void statsCountLearnedAndMatchingCardsAndOnlyDecksWithDueCardsAreAvailable() throws Exception {
        Deck learning = HomeTestDecks.deck(1L, "learning",
                HomeTestDecks.card(10L, true), HomeTestDecks.card(11L, false));
        learning.getCards().get(1).setQuestion("Paris");
        Deck learned = HomeTestDecks.deck(2L, "learned", HomeTestDecks.card(20L, true));

        // The query "par" matches only the card whose question was set to "Paris", so the first
        // deck's filtered count is 1.
        List<HomeViewModel.DeckStats> stats =
                DeckStatsMapperKt.mapDeckStats(Arrays.asList(learning, learned), Collections.emptyList(), "par");

        // One of the first deck's two cards was built with true, and it is the one counted as
        // learned.
        assertEquals(1, stats.get(0).getLearned());
        assertEquals(2, stats.get(0).getTotal());
        assertEquals(Integer.valueOf(1), stats.get(0).getTotalFiltered());
        assertTrue(stats.get(0).isEnabled());
        // The deck whose only card counts as learned is disabled, while the deck that still has an
        // unlearned card is enabled.
        assertFalse(stats.get(1).isEnabled());
        // With an empty query the filtered count is null rather than 0.
        assertNull(DeckStatsMapperKt.mapDeckStats(Arrays.asList(learned), Collections.emptyList(), "")
                .get(0).getTotalFiltered());
        // With true, filterAvailable keeps only the enabled deck; with false it keeps both rows.
        assertEquals(Arrays.asList("learning"), names(HomeViewModel.Companion.filterAvailable(stats, true)));
        assertEquals(2, HomeViewModel.Companion.filterAvailable(stats, false).size());
    }
}
