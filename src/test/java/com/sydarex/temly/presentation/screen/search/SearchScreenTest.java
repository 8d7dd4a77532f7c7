/*
 * Robolectric tests that drive the search screen through MainActivity. Each test starts from a
 * stored deck, opens the deck editor on its cards tab through the app's navigator and presses its
 * search button. It then types queries and checks the listed rows, the selection bar and the
 * option sheet, both on screen and in CardDb rows read with SQL. The helpers await and layout
 * carry every step: UI work runs on the main looper, so await idles it between polls, and
 * RecyclerView rows exist only after a measure and layout pass. chooseDeck is also called from the
 * deck editor tests.
 */
package com.sydarex.temly.presentation.screen.search;

import static org.junit.Assert.assertEquals;
import static soldatro.presets.DeckPresetStoreTest.awaitCount;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.bootstrap.AppContainer;
import app.cards.Card;
import app.cards.Card2;
import app.cards.Deck;
import app.cards.importer.CardPrototype;
import app.diff.ReadOnlyList;
import app.export.DeckActionsTest;
import app.soldatro.tabs.SessionData;
import app.soldatro.tabs.SoldaTroScreenState;
import com.sydarex.temly.presentation.screen.soldatro.SoldaTroScreenTab;
import app.soldatro.tabs.SoldaTroTabs;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import com.sydarex.temly.presentation.screen.settings.SettingsScreens;
import com.sydarex.temly.presentation.screen.talteno.TalteNoFragment;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The search screen, opened from the deck editor's content tab as the app opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SearchScreenTest {

    /**
     * Polls the supplier up to 400 times, idling the main looper and sleeping 25 ms between tries,
     * so it gives up after roughly ten seconds plus idle work with "not shown". A result counts as
     * found when it is non-null and not Boolean.FALSE, so one helper serves both view lookups (the
     * view once it exists) and conditions (Boolean.TRUE once they hold).
     */
    private static <T> T await(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            T value = found.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        throw new AssertionError("not shown");
    }

    /**
     * Measures and lays out the tree with exact 1080 by 1920 pixel specs; without a layout pass a
     * RecyclerView has attached no row views and getChildAt returns null. Only rows that fit into
     * that height are created.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Starts the app with a deck of these questions and opens the search from its content tab. */
    private static MainActivity openSearch(String deckName, String... questions) throws Exception {
        // Waits for the app's container first, because the deck list, the bootstrapper and the
        // navigator used below are all taken from it.
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        List<Card> cards = new ArrayList<>();
        // Card ids run from 9100 in question order and each answer is "a" plus the index, so
        // "Rome" as the second question gets id 9101 and answer "a1"; the SQL checks in the tests
        // rely on these ids and answers.
        for (int i = 0; i < questions.length; i++) cards.add(new CardPrototype(9100L + i, questions[i], "a" + i, false).toCard());
        Deck deck = new Deck(9000L, deckName, new ReadOnlyList<>(cards), Card2.Companion.getDefault());
        // Replaces the whole deck list with this single deck, id 9000, before the bootstrapper
        // runs, so searches see only these cards.
        container.getGlobalState().setDecks(new ReadOnlyList<>(java.util.Collections.singletonList(deck)));
        container.getBootstrapper().execute();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the deck editor on its cards tab the way the app does, by handing the navigator a
        // supplier of the session scope rather than navigating to a destination directly.
        container.getNavigator().openScreen(() -> SessionData.Companion.create(
                new SoldaTroScreenState(deck, new SoldaTroTabs.All(SoldaTroScreenTab.Cards))));
        // Each poll lays the window out again, so views added during the previous idle are
        // measured before the lookup.
        View searchButton = await(() -> {
            layout(activity.getWindow().getDecorView());
            return activity.findViewById(R.id.searchButton);
        });
        searchButton.performClick();
        // The search screen is ready once its root view is in the window; the tests then look up
        // its views straight from the activity.
        await(() -> activity.findViewById(R.id.searchRootView));
        return activity;
    }

    @Test
    public void searchFromTheDeckEditorShowsTheDecksMatchingCards() throws Exception {
        // Three questions, of which "rom" matches "Rome" and "Roma Termini" but not "Paris".
        MainActivity activity = openSearch("Capitals", "Paris", "Rome", "Roma Termini");
        EditText field = activity.findViewById(R.id.searchEditText);
        // The field's hint names the deck the search was opened from, which shows the search is
        // limited to Capitals.
        await(() -> "Search in Capitals".equals(String.valueOf(field.getHint())));

        field.setText("rom");
        RecyclerView cards = activity.findViewById(R.id.cardsRecycler);
        // Matching ignores case: "rom" finds "Rome" and "Roma Termini", so the adapter holds
        // exactly 2 rows.
        await(() -> cards.getAdapter().getItemCount() == 2);
        layout(activity.getWindow().getDecorView());
        // Rows keep the deck's order, so the first laid-out row is "Rome", the earlier card; the
        // layout just before it creates the row views.
        assertEquals("Rome", ((TextView) cards.getChildAt(0).findViewById(R.id.questionTextView)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyTextView).getVisibility());

        // A query with no match empties the list and shows the empty text instead.
        field.setText("zzz");
        await(() -> activity.findViewById(R.id.emptyTextView).getVisibility() == View.VISIBLE);
        assertEquals(0, cards.getAdapter().getItemCount());
    }

    /** Opens the card selection sheet from the selection bar and picks the item; the snackbar then shows the text. */
    private static View pick(MainActivity activity, int item, String snackbar) throws Exception {
        activity.findViewById(R.id.moreOptionsButton).performClick();
        // The search screen is the primary navigation fragment in the host fragment's child
        // manager, and the option sheet is added to the search fragment's own child manager under
        // the tag looked up below.
        Fragment search = activity.getSupportFragmentManager().findFragmentById(R.id.mainActivityHostFragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        // The sheet counts as shown only once its view exists, because one of its items is clicked
        // next.
        View sheet = await(() -> {
            Fragment shown = search.getChildFragmentManager().findFragmentByTag("CardSelectionOptionsBottomSheet");
            return shown == null ? null : shown.getView();
        });
        sheet.findViewById(item).performClick();
        // The action counts as done once its snackbar text is found anywhere in the window's view
        // tree.
        await(() -> showsText(activity.getWindow().getDecorView(), snackbar));
        // Returns the sheet's view so callers can check which items it offered for that selection.
        return sheet;
    }

    @Test
    public void selectAllThenInvertAndMarkAsLearnedOrNotChangeTheSelectedCards() throws Exception {
        // Answers are a0, a1 and a2, so a question and answer swap shows in CardDb as answers
        // equal to the old questions.
        MainActivity activity = openSearch("Words", "cat", "car", "dog");
        AppContainer container = AppContainer.Companion.getInstance();
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("ca");
        RecyclerView cards = activity.findViewById(R.id.cardsRecycler);
        await(() -> cards.getAdapter().getItemCount() == 2);
        layout(activity.getWindow().getDecorView());
        // A long click on a row starts selection with that one card; select-all then widens it to
        // every found card, 2 here, and not to the deck's third card.
        cards.getChildAt(0).performLongClick();
        TextView selected = activity.findViewById(R.id.numberOfSelectedItemsTextView);
        await(() -> "1 card selected".equals(selected.getText().toString()));
        activity.findViewById(R.id.selectAllButton).performClick();
        await(() -> "2 cards selected".equals(selected.getText().toString()));

        View sheet = pick(activity, R.id.invertCardSelectionOptionItem, "2 cards inverted");
        // With both selected cards not learned, the sheet offers marking as learned and hides the
        // opposite item.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.markAsLearnedCardSelectionOptionItem).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.markAsUnlearnedCardSelectionOptionItem).getVisibility());
        // Inverting swaps each selected card's question and answer, so "cat"/"a0" becomes
        // "a0"/"cat"; the query counts rows whose answer is cat or car and whose question starts
        // with "a", and expects both.
        awaitCount(container, "SELECT count(*) FROM CardDb WHERE answer IN ('cat', 'car') AND question LIKE 'a%'", 2);

        layout(activity.getWindow().getDecorView());
        // The previous action left nothing selected, so a new long click selects just the first
        // row again.
        cards.getChildAt(0).performLongClick();
        pick(activity, R.id.markAsLearnedCardSelectionOptionItem, "1 card marked as learned");
        // Marking the single selected row should leave exactly one learned card in deck 9000.
        String learned = "SELECT count(*) FROM CardDb WHERE isLearned = 1 AND deckId = 9000";
        awaitCount(container, learned, 1);
        cards.getChildAt(0).performLongClick();
        sheet = pick(activity, R.id.markAsUnlearnedCardSelectionOptionItem, "1 card marked as not learned");
        // The selected card is now learned, so the sheet shows only the unlearn item, and marking
        // it back returns the count to 0.
        assertEquals(View.GONE, sheet.findViewById(R.id.markAsLearnedCardSelectionOptionItem).getVisibility());
        awaitCount(container, learned, 0);
    }

    /** True when a view under root shows the text (the snackbar's message). */
    public static boolean showsText(View root, String text) {
        // Depth-first search that stops at the first TextView with exactly equal text; a view that
        // is neither a matching TextView nor a ViewGroup ends its branch.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (!(root instanceof android.view.ViewGroup)) return false;
        android.view.ViewGroup group = (android.view.ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) if (showsText(group.getChildAt(i), text)) return true;
        return false;
    }

    /** Picks the deck in the deck chooser and confirms it. */
    public static void chooseDeck(MainActivity activity, String deckName) throws Exception {
        // Waits until the shown screen is the deck chooser, a TalteNoFragment, and takes its deck
        // list.
        RecyclerView decks = await(() -> SettingsScreens.shown(activity) instanceof TalteNoFragment
                ? (RecyclerView) activity.findViewById(R.id.talteNoDecksRecycler) : null);
        // Only rows that the fixed-size layout attached are scanned, so the wanted deck must be
        // among the rows that fit in the 1920 pixel height. Each poll lays the window out again to
        // include rows bound since the last idle.
        View row = await(() -> {
            layout(activity.getWindow().getDecorView());
            for (int i = 0; i < decks.getChildCount(); i++) {
                TextView name = decks.getChildAt(i).findViewById(R.id.deckNameTextView);
                if (deckName.equals(name.getText().toString())) return decks.getChildAt(i);
            }
            return null;
        });
        // Clicking the row only picks the deck; the confirm button applies the choice.
        row.performClick();
        activity.findViewById(R.id.confirmButton).performClick();
    }

    /** Selects the two found cards and picks the option in the selection sheet, then the deck. */
    private static void moveOrCopyFoundCards(MainActivity activity, int option, String deckName) throws Exception {
        // The list is looked up on every poll rather than kept, and accepted only once it holds
        // both found cards, because this helper also runs right after the deck chooser was shown.
        RecyclerView cards = await(() -> {
            RecyclerView list = activity.findViewById(R.id.cardsRecycler);
            return list != null && list.getAdapter().getItemCount() == 2 ? list : null;
        });
        layout(activity.getWindow().getDecorView());
        // A long click on the first row starts selection and a plain click on the second adds it,
        // so both found cards are selected.
        cards.getChildAt(0).performLongClick();
        cards.getChildAt(1).performClick();
        await(() -> activity.findViewById(R.id.selectionToolbar).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.moreOptionsButton).performClick();
        // The explicit type argument makes T a View so performClick can follow directly; the sheet
        // is found by type among the shown screen's child fragments rather than by tag.
        SearchScreenTest.<View>await(() -> {
            for (Fragment f : SettingsScreens.shown(activity).getChildFragmentManager().getFragments()) {
                if (f instanceof CardSelectionOptionsBottomSheet && f.getView() != null) return f.getView().findViewById(option);
            }
            return null;
        }).performClick();
        chooseDeck(activity, deckName);
    }

    @Test
    public void foundCardsCopiedAndMovedToADeckChosenInTheChooserLandThere() throws Exception {
        // Capitals holds ids 9100 to 9102, and "rom" finds Rome (9101) and Roma Termini (9102).
        MainActivity activity = openSearch("Capitals", "Paris", "Rome", "Roma Termini");
        AppContainer container = AppContainer.Companion.getInstance();
        Deck target = DeckActionsTest.addDeck(container, "Italy", "Milan");
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("rom");

        moveOrCopyFoundCards(activity, R.id.copyCardSelectionOptionItem, "Italy");
        // Copying adds both found cards to Italy, bringing it to 3 rows, while Capitals keeps all
        // 3 of its own.
        SettingsScreens.awaitCount(container, "SELECT count(*) FROM CardDb WHERE deckId = " + target.getId(), 3);
        await(() -> showsText(activity.getWindow().getDecorView(), "2 cards copied to Italy"));
        assertEquals(3, AppStartTest.count(container, "SELECT count(*) FROM CardDb WHERE deckId = 9000"));

        moveOrCopyFoundCards(activity, R.id.moveCardSelectionOptionItem, "Italy");
        // Moving adds the same two cards again, 3 + 2 = 5, and leaves Capitals with only Paris;
        // the moved rows keep their ids 9101 and 9102.
        SettingsScreens.awaitCount(container, "SELECT count(*) FROM CardDb WHERE deckId = " + target.getId(), 5);
        assertEquals(1, AppStartTest.count(container, "SELECT count(*) FROM CardDb WHERE deckId = 9000"));
        assertEquals(2, AppStartTest.count(container, "SELECT count(*) FROM CardDb WHERE id IN (9101, 9102) AND deckId = " + target.getId()));
        await(() -> showsText(activity.getWindow().getDecorView(), "2 cards moved to Italy"));
    }
}
