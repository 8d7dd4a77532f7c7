/*
 * Robolectric tests of HomeFragment hosted alone in a plain FragmentActivity, driven through the
 * container's global state and the stored deck review preference. Each test waits for the
 * AppContainer built for this test's application. It then writes decks, deck lists or a sorting
 * into that container and only after that attaches the fragment. Row contents are read back after
 * forcing layout, because the recycler makes no rows without it. The filter-row test also checks
 * that the chosen deck list is written to the preference row with id 0.
 */
package com.sydarex.temly.presentation.screen.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.bootstrap.AppContainer;
import app.cards.Deck;
import app.cards.DeckGroup;
import app.diff.ReadOnlyList;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import kotlin.UninitializedPropertyAccessException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HomeFragmentTest {

    /**
     * The container singleton is a Kotlin lateinit, which throws
     * UninitializedPropertyAccessException until it is built. It can also still hold the container
     * of an earlier test's application, so it is accepted only when getApp matches this test's
     * application. Gives up after 400 tries of 25 ms.
     */
    private static AppContainer awaitContainer() throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            try {
                AppContainer container = AppContainer.Companion.getInstance();
                if (container.getApp() == RuntimeEnvironment.getApplication()) return container;
            } catch (UninitializedPropertyAccessException notYet) {
                // still building
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        throw new AssertionError("AppContainer was not built");
    }

    private static View launchHome() {
        // Without MainActivity nothing registers the home scope afresh over this test's container.
        app.deck.selection.AppServices.Companion.setScope(null);
        // The theme is set before setup so that AppTheme attributes resolve when the fragment
        // inflates its layout.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        // commitNow attaches the fragment synchronously, so its views exist when the decks
        // recycler is looked up on the next line.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new HomeFragment()).commitNow();
        return activity.findViewById(R.id.decksRecycler).getRootView();
    }

    /** Waits until the list shows the given number of rows, then returns their deck names. */
    private static List<String> shownDeckNames(View root, int expected) throws InterruptedException {
        RecyclerView recycler = root.findViewById(R.id.decksRecycler);
        // Stops once the child count equals expected, or after 200 tries. On a timeout it still
        // returns whatever rows exist, so the caller's assertEquals shows the actual names.
        for (int i = 0; i < 200 && recycler.getChildCount() != expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Lays the list out tall enough for every row, below the search and the buttons.
            recycler.measure(0, 0);
            // Without an explicit measure and layout the recycler creates no rows. The 20000 px
            // height leaves room for every row in these tests.
            recycler.layout(0, 0, 1080, 20000);
            Thread.sleep(25);
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(((TextView) recycler.getChildAt(i).findViewById(R.id.deckNameTextView)).getText().toString());
        }
        return names;
    }

    @Test
    public void homeShowsTheAppTitleAndTheDecksInTheUsersSorting() throws Exception {
        AppContainer container = awaitContainer();
        // Descending alphabetical order, written to preference row 0, the same row the filter test
        // reads its deckListId from.
        container.getDatabase().getDeckReviewPreferenceQueries().updateSorting(
                DeckSorting.Criterion.Alphabet, DeckSorting.Direction.Desc, false, 0L);
        List<Deck> decks = Arrays.asList(HomeTestDecks.deck(1L, "birds"),
                HomeTestDecks.deck(2L, "Cities", HomeTestDecks.card(20L, false)),
                HomeTestDecks.deck(3L, "apples"));
        container.getGlobalState().setDecks(new ReadOnlyList<>(decks));

        View root = launchHome();

        // The expected order ignores letter case. A case-sensitive descending comparison would
        // give birds, apples, Cities, because lowercase letters sort after 'C'.
        // Case-insensitively, c > b > a gives Cities, birds, apples.
        assertEquals(Arrays.asList("Cities", "birds", "apples"), shownDeckNames(root, 3));
        assertEquals("Temly", ((Toolbar) root.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("All decks", ((TextView) root.findViewById(R.id.deckListTitleTextView)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.emptyTextView).getVisibility());
    }

    @Test
    public void tappingADeckListInTheFilterRowShowsOnlyItsDecksAndStoresTheChoice() throws Exception {
        AppContainer container = awaitContainer();
        container.getGlobalState().setDecks(new ReadOnlyList<>(Arrays.asList(HomeTestDecks.deck(1L, "nouns"),
                HomeTestDecks.deck(2L, "verbs 1"), HomeTestDecks.deck(3L, "verbs 2"))));
        // Deck list 7, "Verbs", holds decks 2 and 3, so choosing it should hide "nouns".
        container.getGlobalState().setDeckLists(new ReadOnlyList<>(Arrays.asList(
                new DeckGroup(7L, "Verbs", 0xFF00FF00, new HashSet<>(Arrays.asList(2L, 3L))))));
        container.getDatabase().getDeckReviewPreferenceQueries().updateSorting(
                DeckSorting.Criterion.CreatedAt, DeckSorting.Direction.Asc, false, 0L);
        container.getBootstrapper().execute();

        View root = launchHome();
        assertEquals(Arrays.asList("nouns", "verbs 1", "verbs 2"), shownDeckNames(root, 3));
        RecyclerView filter = root.findViewById(R.id.deckListFilterRecycler);
        // The filter row is a second recycler, laid out the same way, until it shows two entries.
        // The "Verbs" list is the entry at index 1.
        for (int i = 0; i < 200 && filter.getChildCount() != 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            filter.measure(0, 0);
            filter.layout(0, 0, 1080, 1000);
            Thread.sleep(25);
        }
        assertEquals("Verbs", ((TextView) filter.getChildAt(1).findViewById(R.id.deckListNameTextView)).getText().toString());
        filter.getChildAt(1).findViewById(R.id.deckListButton).performClick();

        assertEquals(Arrays.asList("verbs 1", "verbs 2"), shownDeckNames(root, 2));
        // With a deck list chosen, the title shows that list's name in single quotes instead of
        // "All decks".
        assertEquals("'Verbs'", ((TextView) root.findViewById(R.id.deckListTitleTextView)).getText().toString());
        // The choice is stored as deckListId in preference row 0.
        assertEquals(7L, com.sydarex.temly.AppStartTest.count(container,
                "SELECT deckListId FROM DeckReviewPreferenceDb WHERE id = 0"));
    }

    @Test
    public void homeWithNoDecksShowsTheEmptyState() throws Exception {
        awaitContainer().getGlobalState().setDecks(new ReadOnlyList<>(new ArrayList<Deck>()));

        View root = launchHome();
        // The empty text becomes visible asynchronously, so the test polls for it before checking
        // that no rows exist.
        for (int i = 0; i < 200 && root.findViewById(R.id.emptyTextView).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        assertEquals(new ArrayList<String>(), shownDeckNames(root, 0));
        assertEquals(View.VISIBLE, root.findViewById(R.id.emptyTextView).getVisibility());
    }
}
