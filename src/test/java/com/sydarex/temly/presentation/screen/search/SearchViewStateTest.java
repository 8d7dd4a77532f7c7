/*
 * Tests the search screen's view state without any UI. A searcher and a batch card editor share
 * one in-memory GlobalState that holds a three-card deck, and events sent to SearchViewState must
 * act directly on those cards and on the editor's selection. The search finishes asynchronously,
 * so the test waits for its result before sending card events.
 */
package com.sydarex.temly.presentation.screen.search;

import static org.junit.Assert.assertEquals;

import app.cards.Card;
import app.cards.Card2;
import app.cards.Deck;
import app.cards.GlobalState;
import app.cards.importer.CardPrototype;
import app.core.base.HelpNavigator;
import app.diff.ReadOnlyList;
import app.quiz.hint.CardFilter;
import app.ralretec.BatchCardEditor;
import app.search.results.SearchEvent;
import java.util.Arrays;
import java.util.Collections;
import kotlin.ranges.IntRange;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import search.CardsSearcher;

@RunWith(RobolectricTestRunner.class)
public class SearchViewStateTest {

    @Test
    public void selectionStartsWithALongClickAndGradingOrRemovingActsOnTheSelectedCards() throws Exception {
        Card cat = new CardPrototype(1L, "cat", "a", false).toCard();
        Card car = new CardPrototype(2L, "car", "a", false).toCard();
        Card dog = new CardPrototype(3L, "dog", "a", false).toCard();
        Deck deck = new Deck(10L, "Words", new ReadOnlyList<>(Arrays.asList(cat, car, dog)), Card2.Companion.getDefault());
        CardFilter filter = new CardFilter(1L, -1, new IntRange(0, 6), null, null);
        GlobalState globalState = new GlobalState(new ReadOnlyList<>(Collections.singletonList(deck)),
                new ReadOnlyList<>(Collections.emptyList()), new ReadOnlyList<>(Collections.emptyList()), filter, filter, false, 1);
        CardsSearcher searcher = new CardsSearcher(globalState);
        BatchCardEditor editor = new BatchCardEditor(globalState, new BatchCardEditor.BatchCardEditorState(Collections.emptyList()));
        SearchViewState state = new SearchViewState(searcher, editor, new HelpNavigator(), () -> { });

        state.handleEvent(new SearchEvent.QueryChanged("ca"));
        // Polls up to 500 times, 10 ms apart, until the search has finished and "ca" has found cat
        // and car.
        for (int i = 0; i < 500 && (searcher.getState().isSearching() || searcher.getState().getSearchResult().size() != 2); i++) Thread.sleep(10);

        // Without a selection a plain click selects nothing; the long click then starts selection
        // with card 1 and the next click adds card 2.
        state.handleEvent(new SearchEvent.CardClicked(1L));
        assertEquals(0, editor.getState().getSelectedCards().size());
        state.handleEvent(new SearchEvent.CardLongClicked(1L));
        state.handleEvent(new SearchEvent.CardClicked(2L));
        // Grading acts only on the two selected cards, so dog keeps grade 0, and it ends the
        // selection.
        state.handleEvent(new SearchEvent.GradeFilter(4));
        assertEquals(Arrays.asList(4, 4, 0), Arrays.asList(cat.getGrade(), car.getGrade(), dog.getGrade()));
        assertEquals(0, editor.getState().getSelectedCards().size());

        state.handleEvent(new SearchEvent.CardLongClicked(2L));
        // With only car selected, deleting removes it from the deck's card list and leaves cat and
        // dog in order.
        state.handleEvent(SearchEvent.Delete.INSTANCE);
        assertEquals(Arrays.asList(cat, dog), deck.getCards());
        state.dispose();
    }
}
