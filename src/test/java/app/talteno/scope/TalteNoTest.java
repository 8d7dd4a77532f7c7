/*
 * Tests the TalteNo deck-picking screen in two ways. The first test goes through the process-wide
 * scope over the real container and then checks the database row. The other tests build a
 * presenter and a view model by hand over the same GlobalState, CardTransferPlan and screen state.
 * A presenter event changes those shared objects, and a fresh view model then reads them. The
 * helpers build card-less decks, wrap them in a GlobalState, take the first list the view model
 * emits, and turn that list into names, with "*" for the all-decks option.
 */
package app.talteno.scope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.bootstrap.AppContainer;
import app.cards.Card;
import app.cards.Card2;
import app.cards.Deck;
import app.cards.GlobalState;
import app.core.base.HelpNavigator;
import app.core.base.StateHolder;
import app.deck.selection.CardTransferPlan;
import app.deck.selection.DeckSearchItem;
import app.diff.ReadOnlyList;
import app.quiz.hint.CardFilter;
import com.soywiz.klock.DateTime;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.screen.home.DeckSorting;
import com.sydarex.temly.presentation.screen.home.HomeViewModel;
import com.sydarex.temly.presentation.screen.talteno.TalteNoScreenState;
import com.sydarex.temly.presentation.screen.talteno.TalteNoViewModel;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.ranges.IntRange;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TalteNoTest {

    /**
     * Builds a deck with no cards and the default Card2 settings. A null lastTestedAtMillis leaves
     * the last-tested time unset, and the sorting test relies on such a deck counting as never
     * tested.
     */
    private static Deck deck(long id, String name, Double lastTestedAtMillis) throws Exception {
        Deck deck = new Deck(id, name, new ReadOnlyList<Card>(Collections.emptyList()), Card2.Companion.getDefault());
        if (lastTestedAtMillis != null) {
            // DateTime is an inline class, so its Java names are mangled.
            Object at = DateTime.class.getMethod("box-impl", double.class).invoke(null, lastTestedAtMillis);
            // The setter's full name carries a mangled suffix, so every public method whose name
            // starts with setLastTestedAt is called with the boxed DateTime.
            for (Method method : Deck.class.getMethods()) {
                if (method.getName().startsWith("setLastTestedAt")) method.invoke(deck, at);
            }
        }
        return deck;
    }

    private static GlobalState globalState(Deck... decks) {
        // The same filter instance fills both filter slots of the GlobalState. The card and the
        // other lists stay empty, because these tests only look at decks.
        CardFilter filter = new CardFilter(1L, -1, new IntRange(0, 6), null, null);
        return new GlobalState(new ReadOnlyList<>(Arrays.asList(decks)), new ReadOnlyList<>(Collections.emptyList()),
                new ReadOnlyList<>(Collections.emptyList()), filter, filter, false, 1);
    }

    /**
     * A new view model each time: its shared flows are collected once.
     */
    private static List<Object> visibleDecks(TalteNoScreenState state, GlobalState globalState, CardTransferPlan plan)
            throws Exception {
        // The view model gets the same state, globalState and plan objects that the presenter
        // changed, so its output shows the presenter's effect. FlowKt.first takes only the first
        // emission, and runBlocking waits for it.
        TalteNoViewModel viewModel = new TalteNoViewModel(state, globalState, plan);
        return (List<Object>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> FlowKt.first(viewModel.getVisibleDecks(), continuation));
    }

    private static List<String> names(List<Object> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            // Any item other than the all-decks option must be a DeckSummary, or the cast throws
            // ClassCastException.
            names.add(item == DeckSearchItem.AllDecksOption.INSTANCE ? "*" : ((HomeViewModel.DeckSummary) item).getName());
        }
        return names;
    }

    /**
     * Lets a presenter run without a backing store: written states are dropped, and any read
     * throws UnsupportedOperationException, which fails the test.
     */
    private static final StateHolder<TalteNoScreenState> NO_STORE = new StateHolder<TalteNoScreenState>() {
        @Override public TalteNoScreenState getState() { throw new UnsupportedOperationException(); }
        @Override public void setState(TalteNoScreenState state) { }
    };

    @Test
    public void newDeckThroughTheScopeAddsAnEmptyDeckSelectsItAndIsWritten() throws Exception {
        // awaitContainer also clears TalteNoScope's process-wide scope, so the create call below
        // builds a new scope over this test's App.
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        TalteNoScreenState state = new TalteNoScreenState(TalteNoScreenState.Purpose.ToImportCards);
        TalteNoScope scope = TalteNoScope.Factory.create(state);

        // The NewDeck action adds the deck to the container's global state and stores its id as
        // the selected deck in the state passed to create.
        scope.getPresenter().handleEvent(new TalteNoAction.NewDeck("German"));

        Deck created = null;
        for (Deck deck : container.getGlobalState().getDecks()) {
            if (deck.getName().equals("German")) created = deck;
        }
        assertNotNull(created);
        assertTrue(created.getCards().isEmpty());
        assertEquals(Long.valueOf(created.getId()), state.getSelectedDeckId());

        // Runs the bootstrapper, then polls for up to 200 × 25 ms, about 5 s, until the row
        // reaches DeckDb.
        container.getBootstrapper().execute();
        for (int i = 0; i < 200 && AppStartTest.count(container, "SELECT count(*) FROM DeckDb WHERE name = 'German'") == 0; i++) {
            Thread.sleep(25);
        }
        assertEquals(1, AppStartTest.count(container, "SELECT count(*) FROM DeckDb WHERE name = 'German'"));
    }

    @Test
    public void decksAreSortedByTheChosenCriterionAndChoosingItAgainReversesTheDirection() throws Exception {
        // beta is never tested, gamma was tested at 1000 and Alpha at 2000. So ascending
        // LastTestedAt gives gamma, then Alpha, after beta.
        GlobalState globalState = globalState(deck(1L, "beta", null), deck(2L, "Alpha", 2000.0), deck(3L, "gamma", 1000.0));
        CardTransferPlan plan = new CardTransferPlan(1L, null,
                new DeckSorting(DeckSorting.Criterion.LastTestedAt, DeckSorting.Direction.Asc, true), false);
        TalteNoScreenState state = new TalteNoScreenState(TalteNoScreenState.Purpose.ToMoveCard);
        TalteNoPresenter presenter = new TalteNoPresenter(plan, state, globalState, new HelpNavigator(), () -> { }, NO_STORE);

        // The never-tested deck comes first while newDecksFirst is set.
        assertEquals(Arrays.asList("*", "beta", "gamma", "Alpha"), names(visibleDecks(state, globalState, plan)));

        // Choosing a new criterion keeps Asc. beta stays first because newDecksFirst is still set,
        // and Alpha comes before gamma.
        presenter.handleEvent(new TalteNoAction.SortingChanged(DeckSorting.Criterion.Alphabet));
        assertEquals(Arrays.asList("*", "beta", "Alpha", "gamma"), names(visibleDecks(state, globalState, plan)));

        // Choosing the current criterion again flips the direction in the plan itself, so gamma
        // now comes before Alpha.
        presenter.handleEvent(new TalteNoAction.SortingChanged(DeckSorting.Criterion.Alphabet));
        assertEquals(DeckSorting.Direction.Desc, plan.getDeckSorting().getDirection());
        assertEquals(Arrays.asList("*", "beta", "gamma", "Alpha"), names(visibleDecks(state, globalState, plan)));

        // Sets the plan directly to CreatedAt Desc with newDecksFirst off. The expected order,
        // gamma, Alpha, beta, is the reverse of the order in which the decks were given.
        plan.setDeckSorting(new DeckSorting(DeckSorting.Criterion.CreatedAt, DeckSorting.Direction.Desc, false));
        assertEquals(Arrays.asList("*", "gamma", "Alpha", "beta"), names(visibleDecks(state, globalState, plan)));
    }

    @Test
    public void searchKeepsOnlyMatchingDecksWithTheMatchRangesAndDropsTheAllDecksOption() throws Exception {
        GlobalState globalState = globalState(deck(1L, "Banana", null), deck(2L, "Cherry", null));
        CardTransferPlan plan = new CardTransferPlan(1L, null,
                new DeckSorting(DeckSorting.Criterion.Alphabet, DeckSorting.Direction.Asc, false), false);
        TalteNoScreenState state = new TalteNoScreenState(TalteNoScreenState.Purpose.ToCopyCard);
        TalteNoPresenter presenter = new TalteNoPresenter(plan, state, globalState, new HelpNavigator(), () -> { }, NO_STORE);

        // The upper-case query "AN" still matches "an" in Banana, so matching ignores case. Cherry
        // has no match, and the all-decks option is dropped while searching.
        presenter.handleEvent(new TalteNoAction.SearchTextChanged("AN"));
        List<Object> found = visibleDecks(state, globalState, plan);

        assertEquals(1, found.size());
        HomeViewModel.DeckSummary banana = (HomeViewModel.DeckSummary) found.get(0);
        assertEquals("Banana", banana.getName());
        // In "Banana" the letters "an" sit at indices 1–2 and 3–4. The expected ranges (1,3) and
        // (3,5) therefore hold each match's start and the index just after its end.
        assertEquals(Arrays.asList(new IntRange(1, 3), new IntRange(3, 5)), banana.getMatches());
    }
}
