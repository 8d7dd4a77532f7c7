/*
 * Robolectric tests that drive MainActivity's home screen end to end. Each test seeds decks
 * through start, then taps rows, option-sheet items, toolbar menu items and dialogs. The outcome
 * is checked either in the database, through query and awaitRow, or in the views and scope objects
 * of the screen that opens. Robolectric does not lay views out by itself, so the helpers call
 * measure and layout on recyclers before reading their children. Every wait is a polling loop of
 * 25 ms idle steps, capped at 200 rounds, about five seconds. start sets the container and
 * activity fields that all helpers share, so it must run first in every test.
 */
package com.sydarex.temly.presentation.screen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import app.bootstrap.AppContainer;
import app.cards.Card;
import app.cards.Card2;
import app.cards.Deck;
import app.cards.GlobalState;
import app.cards.importer.CardPrototype;
import app.cards.schedule.CardUtils;
import app.diff.ReadOnlyList;
import app.cards.DeckGroup;
import app.home.talteno.ChooseDeckListDialog;
import app.cards.export.ExportScope;
import app.exercise.adapter.ExerciseSnapshot;
import app.renmedor.CardPrefilterMode;
import com.sydarex.temly.presentation.screen.exercise.ExerciseFragment;
import app.ralretec.scope.QuestionPagerAdapter;
import app.soldatro.tabs.SessionData;
import androidx.viewpager2.widget.ViewPager2;
import com.sydarex.temly.presentation.screen.cardfilterforautoplay.CardFilterForAutoplayFragment;
import com.sydarex.temly.presentation.screen.cardfilterforexercise.CardFilterForExerciseFragment;
import com.sydarex.temly.presentation.screen.cardsexport.CardsExportFragment;
import com.sydarex.temly.presentation.screen.ralretec.RalreTecFragment;
import com.sydarex.temly.presentation.screen.soldatro.SoldaTroFragment;
import com.sydarex.temly.presentation.screen.walkingmodesettings.WalkingModeSettingsFragment;
import com.squareup.sqldelight.db.SqlCursor;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle;
import com.sydarex.temly.presentation.screen.home.deckoptions.DeckOptionsBottomSheet;
import com.sydarex.temly.presentation.screen.home.deckselectionoptions.DeckSelectionOptionsBottomSheet;
import com.sydarex.temly.presentation.screen.renamedeck.RenameDeckDialog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home screen's jobs from MainActivity: search, the deck option sheet's actions, and the help buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HomeDeckActionsTest {
    /**
     * Holds the app's dependencies; tests use it for state, the bootstrapper, raw queries and
     * navigation.
     */
    private AppContainer container;
    private MainActivity activity;

    /**
     * Runs millis / 25 rounds of looper idling plus a 25 ms sleep, so idle(25) is one round,
     * idle(300) is twelve, and anything under 25 does nothing.
     */
    private static void idle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private String query(String sql) throws Exception {
        // Runs raw SQL with no identifier and no bound parameters. Only the first column of the
        // first row is read, and null is returned when there is no row.
        SqlCursor cursor = container.getComponent().executeQuery(null, sql, 0, null);
        String value = cursor.next() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    private void awaitRow(String sql, String expected) throws Exception {
        // String.valueOf turns a null result into "null", so the loop condition never throws.
        // After 200 misses the assert reports the value actually found.
        for (int i = 0; i < 200 && !expected.equals(String.valueOf(query(sql))); i++) idle(25);
        assertEquals(expected, query(sql));
    }

    /** Starts the app with the given decks (name, then its questions) added and shown on home. */
    private List<Deck> start(String[]... decks) throws Exception {
        // The order matters here: the container must be ready, then the activity is built, then
        // the initial deck is awaited. Only after that are the new decks appended to the existing
        // ones, so the initial deck stays listed.
        container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStartTest.awaitInitialDeck(container);
        GlobalState globalState = container.getGlobalState();
        List<Deck> all = new ArrayList<>(globalState.getDecks());
        List<Deck> added = new ArrayList<>();
        for (String[] deck : decks) {
            List<Card> cards = new ArrayList<>();
            // Each question after the deck name becomes one card with the answer "a"; index 0 is
            // the name, so a one-element array gives an empty deck.
            for (int i = 1; i < deck.length; i++) cards.add(new CardPrototype(CardUtils.INSTANCE.generateId(), deck[i], "a", false).toCard());
            added.add(new Deck(CardUtils.INSTANCE.generateId(), deck[0], new ReadOnlyList<>(cards), Card2.Companion.getDefault()));
        }
        all.addAll(added);
        globalState.setDecks(new ReadOnlyList<>(all));
        // Only the first added deck's row is awaited, so start needs at least one deck; with none,
        // added.get(0) throws.
        container.getBootstrapper().execute();
        awaitRow("SELECT count(*) FROM DeckDb WHERE id = " + added.get(0).getId(), "1");
        return added;
    }

    private FragmentManager navFragments() {
        // The screens live in the nav host fragment's child manager, not in the activity's own
        // manager.
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainActivityHostFragment).getChildFragmentManager();
    }

    /**
     * A fragment counts as shown once it has a view, or, for a DialogFragment, a dialog. The first
     * match is returned, and the wait fails after about five seconds.
     */
    private <T extends Fragment> T await(FragmentManager manager, Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Fragment fragment : manager.getFragments()) {
                if (type.isInstance(fragment) && (fragment.getView() != null || (fragment instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) fragment).getDialog() != null))) return type.cast(fragment);
            }
            idle(25);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The deck names home lists, once they pass the check (or after about five seconds). */
    private List<String> shownDeckNames(Predicate<List<String>> check) throws Exception {
        RecyclerView decks = activity.findViewById(R.id.decksRecycler);
        List<String> names = new ArrayList<>();
        // An empty read never passes, even if the check would accept it. The last read is returned
        // even when the check never passes, so callers assert on it themselves.
        for (int attempt = 0; attempt < 200 && (names.isEmpty() || !check.test(names)); attempt++) {
            idle(25);
            decks.measure(0, 0);
            // The very tall layout gives every deck a bound child row, so the names cover the
            // whole list.
            decks.layout(0, 0, 1080, 20000);
            names.clear();
            for (int i = 0; i < decks.getChildCount(); i++) {
                names.add(((TextView) decks.getChildAt(i).findViewById(R.id.deckNameTextView)).getText().toString());
            }
        }
        return names;
    }

    /** The deck's row on home. */
    private View rowOf(String deckName) throws Exception {
        // The name list is built from the same child loop, so its index is also the child index
        // used below.
        int index = shownDeckNames(names -> names.contains(deckName)).indexOf(deckName);
        if (index < 0) throw new AssertionError(deckName + " not listed");
        return ((RecyclerView) activity.findViewById(R.id.decksRecycler)).getChildAt(index);
    }

    /** Taps the deck's row on home and returns the option sheet that opens. */
    private View optionSheetOf(String deckName) throws Exception {
        rowOf(deckName).performClick();
        HomeFragment home = await(navFragments(), HomeFragment.class);
        // The option sheet is a child of HomeFragment, not of the nav host. The extra idle lets
        // the sheet finish showing before its items are tapped.
        View sheet = await(home.getChildFragmentManager(), DeckOptionsBottomSheet.class).getView();
        idle(300);
        return sheet;
    }

    /** Selects the two found cards (a long press, then a tap), picks the toolbar item and the deck in the chooser. */
    private void moveOrCopyFoundCards(String item, String deckName) throws Exception {
        RecyclerView cards = null;
        // Waits until the search has exactly two results, which the callers' data guarantees.
        for (int i = 0; i < 200 && (cards == null || cards.getAdapter().getItemCount() != 2); i++) {
            idle(25);
            cards = activity.findViewById(R.id.cardsRecycler);
        }
        cards.measure(0, 0);
        cards.layout(0, 0, 1080, 4000);
        // A long press starts selection and the tap adds the second card to it.
        cards.getChildAt(0).performLongClick();
        cards.getChildAt(1).performClick();
        tapMenuItem(activity.findViewById(R.id.toolbar), item);
        com.sydarex.temly.presentation.screen.search.SearchScreenTest.chooseDeck(activity, deckName);
    }

    @Test
    public void foundCardsSelectedOnHomeAreMovedAndCopiedToADeckChosenInTheChooser() throws Exception {
        // "zebra" matches two of the three questions in the source deck; the target starts with
        // one card.
        List<Deck> decks = start(new String[] {"Found source", "zebra crossing", "lion", "zebra fish"}, new String[] {"Found target", "t"});
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("zebra");
        moveOrCopyFoundCards("Move to deck", "Found target");
        // Moving adds 2 to the target's 1 card, giving 3, and leaves only "lion" in the source.
        awaitRow("SELECT count(*) FROM CardDb WHERE deckId = " + decks.get(1).getId(), "3");
        assertEquals("1", query("SELECT count(*) FROM CardDb WHERE deckId = " + decks.get(0).getId()));

        // Copying the two found cards back gives the source 1 + 2 = 3 cards, while the target
        // keeps its 3.
        moveOrCopyFoundCards("Copy to deck", "Found source");
        awaitRow("SELECT count(*) FROM CardDb WHERE deckId = " + decks.get(0).getId(), "3");
        assertEquals("3", query("SELECT count(*) FROM CardDb WHERE deckId = " + decks.get(1).getId()));
    }

    @Test
    public void searchOnHomeShowsTheMatchingCards() throws Exception {
        start(new String[] {"Search deck", "zebra crossing", "lion", "zebra fish"});
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("zebra");
        RecyclerView cards = activity.findViewById(R.id.cardsRecycler);
        // The wait is on the adapter count, because child views only exist after the layout below.
        for (int i = 0; i < 200 && cards.getAdapter().getItemCount() != 2; i++) idle(25);
        cards.measure(0, 0);
        cards.layout(0, 0, 1080, 4000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.foundCardsContainer).getVisibility());
        assertEquals(2, cards.getChildCount());
        assertEquals("zebra crossing", ((TextView) cards.getChildAt(0).findViewById(R.id.questionTextView)).getText().toString());
    }

    /** Taps the toolbar's menu item of that title, once the toolbar offers it. */
    private static void tapMenuItem(Toolbar toolbar, String title) throws Exception {
        android.view.Menu menu = toolbar.getMenu();
        // The menu is re-read every round, since selection mode swaps its items. If the title
        // never appears the method returns silently, and the caller's next wait fails instead.
        for (int n = 0; n < 200; n++, idle(25)) {
            for (int i = 0; i < menu.size(); i++) {
                if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                    ((androidx.appcompat.view.menu.MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
                    return;
                }
            }
        }
    }

    @Test
    public void twoSelectedFoundCardsGetTheGradePickedFromTheToolbarAndCancelEndsTheSelection() throws Exception {
        Deck deck = start(new String[] {"Grade found", "zebra crossing", "lion", "zebra fish"}).get(0);
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("zebra");
        RecyclerView cards = activity.findViewById(R.id.cardsRecycler);
        for (int i = 0; i < 200 && cards.getAdapter().getItemCount() != 2; i++) idle(25);
        cards.measure(0, 0);
        cards.layout(0, 0, 1080, 4000);
        cards.getChildAt(0).performLongClick();
        cards.getChildAt(1).performClick();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Waiting for this title confirms selection mode before its menu is searched.
        for (int i = 0; i < 200 && !"2 cards selected".equals(String.valueOf(toolbar.getTitle())); i++) idle(25);
        tapMenuItem(toolbar, "Change grade");
        android.app.Dialog dialog = null;
        // The latest dialog is fetched again each round until it is showing and contains the grade
        // list.
        for (int i = 0; i < 200 && (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.gradeRecycler) == null); i++) {
            idle(25);
            dialog = ShadowDialog.getLatestDialog();
        }
        RecyclerView grades = dialog.findViewById(R.id.gradeRecycler);
        for (int i = 0; i < 200 && (grades.getAdapter() == null || grades.getAdapter().getItemCount() != 6); i++) idle(25);
        grades.measure(0, 0);
        grades.layout(0, 0, 1080, 4000);
        // Row 4 applies grade 4. Ordered by ordinal, the zebra cards at positions 1 and 3 get 4
        // while "lion" keeps 0, which gives "4,0,4".
        grades.getChildAt(4).performClick();
        String graded = "SELECT group_concat(grade) FROM (SELECT grade FROM CardDb WHERE deckId = " + deck.getId() + " ORDER BY ordinal)";
        awaitRow(graded, "4,0,4");

        // After the grade change a single long press starts a new one-card selection.
        cards.getChildAt(0).performLongClick();
        for (int i = 0; i < 200 && !"1 card selected".equals(String.valueOf(toolbar.getTitle())); i++) idle(25);
        tapMenuItem(toolbar, "Cancel");
        for (int i = 0; i < 200 && !"Temly".equals(String.valueOf(toolbar.getTitle())); i++) idle(25);
        assertEquals("Temly", String.valueOf(toolbar.getTitle()));
        // Leaving selection mode restores the app title and the regular menu with its walking mode
        // item.
        assertTrue(toolbar.getMenu().findItem(R.id.walkingModeMenuItem) != null);
    }

    @Test
    public void renameFromTheOptionSheetShowsTheValidatorsMessageAndWritesAGoodName() throws Exception {
        Deck deck = start(new String[] {"Rename me", "q"}, new String[] {"Taken deck"}).get(0);
        optionSheetOf("Rename me").findViewById(R.id.renameDeckOptionItem).performClick();
        RenameDeckDialog dialog = await(navFragments(), RenameDeckDialog.class);
        EditText name = dialog.getDialog().findViewById(R.id.deckNameEditText);
        // Each case pairs a name that must be rejected with the error text taken from resources.
        String[][] cases = {{"", activity.getString(R.string.error_message_empty_name)},
                {"Taken deck", activity.getString(R.string.error_message_occupied_name)}};
        for (String[] rejected : cases) {
            name.setText(rejected[0]);
            dialog.getDialog().findViewById(R.id.okButton).performClick();
            // getError is null until validation runs; String.valueOf makes that "null", so the
            // comparison does not throw.
            for (int i = 0; i < 100 && !rejected[1].equals(String.valueOf(name.getError())); i++) idle(25);
            assertEquals(rejected[1], String.valueOf(name.getError()));
            // A rejected name must leave the stored name unchanged.
            assertEquals("Rename me", query("SELECT name FROM DeckDb WHERE id = " + deck.getId()));
        }
        name.setText("Renamed deck");
        dialog.getDialog().findViewById(R.id.okButton).performClick();
        awaitRow("SELECT name FROM DeckDb WHERE id = " + deck.getId(), "Renamed deck");
        assertTrue(shownDeckNames(names -> names.contains("Renamed deck")).contains("Renamed deck"));
    }

    @Test
    public void removeFromTheOptionSheetDeletesTheDeckAndItsCards() throws Exception {
        Deck deck = start(new String[] {"Remove me", "q1", "q2"}).get(0);
        optionSheetOf("Remove me").findViewById(R.id.removeDeckOptionItem).performClick();
        awaitRow("SELECT count(*) FROM DeckDb WHERE id = " + deck.getId(), "0");
        awaitRow("SELECT count(*) FROM CardDb WHERE deckId = " + deck.getId(), "0");
    }

    /** Stores the deck lists, taps the deck's option and returns the deck list rows the dialog offers. */
    private RecyclerView deckListDialog(String deckName, int option, int rows, DeckGroup... deckLists) throws Exception {
        // The deck lists are stored and the bootstrapper is run before the sheet opens, so the
        // dialog is built from them.
        container.getGlobalState().setDeckLists(new ReadOnlyList<>(java.util.Arrays.asList(deckLists)));
        container.getBootstrapper().execute();
        optionSheetOf(deckName).findViewById(option).performClick();
        HomeFragment home = await(navFragments(), HomeFragment.class);
        ChooseDeckListDialog dialog = await(home.getChildFragmentManager(), ChooseDeckListDialog.class);
        RecyclerView lists = dialog.getDialog().findViewById(R.id.deckListRecycler);
        // Rows appear only after layout, so layout is repeated on each round until the expected
        // count appears.
        for (int i = 0; i < 200 && lists.getChildCount() != rows; i++) {
            lists.measure(0, 0);
            lists.layout(0, 0, 1080, 2000);
            idle(25);
        }
        assertEquals(rows, lists.getChildCount());
        return lists;
    }

    private static String nameOf(View row) {
        return ((TextView) row.findViewById(R.id.deckListNameTextView)).getText().toString();
    }

    @Test
    public void addToDeckListFromTheOptionSheetPutsTheDeckIntoTheListChosenInTheDialog() throws Exception {
        Deck deck = start(new String[] {"Listed deck", "q"}).get(0);
        RecyclerView lists = deckListDialog("Listed deck", R.id.addToDeckListDeckOptionItem, 1,
                new DeckGroup(77L, "Verbs", 0xFF00FF00, Collections.<Long>emptySet()));
        assertEquals("Verbs", nameOf(lists.getChildAt(0)));
        // When adding, the dialog offers the button that creates a new list.
        assertEquals(View.VISIBLE, ((View) lists.getParent()).findViewById(R.id.createDeckListButton).getVisibility());
        lists.getChildAt(0).findViewById(R.id.deckListButton).performClick();
        // The deck ids are stored as text, so instr checks that the deck's id occurs in list 77's
        // column.
        awaitRow("SELECT count(*) FROM DeckListDb WHERE id = 77 AND instr(deckIds, '" + deck.getId() + "') > 0", "1");
        // The filter row (all decks, then Verbs) counts the deck the database now holds in Verbs.
        RecyclerView filter = activity.findViewById(R.id.deckListFilterRecycler);
        TextView verbsCount = null;
        for (int i = 0; i < 200 && (verbsCount == null || !"1".contentEquals(verbsCount.getText())); i++) {
            idle(25);
            filter.measure(0, 0);
            filter.layout(0, 0, 1080, 1000);
            // The count is only read once both filter rows exist.
            if (filter.getChildCount() == 2) verbsCount = filter.getChildAt(1).findViewById(R.id.numberOfDecksTextView);
        }
        assertEquals("1", verbsCount.getText().toString());
    }

    @Test
    public void setPresetOnTwoSelectedDecksPutsBothOnThePresetChosen() throws Exception {
        List<Deck> decks = start(new String[] {"Preset one", "q"}, new String[] {"Preset two", "q"});
        // The "Shared" preset copies every default setting and changes only the id (77) and the
        // name.
        Card2 d = Card2.Companion.getDefault();
        container.getGlobalState().setSharedExercisePreferences(new ReadOnlyList<>(Collections.singletonList(
                new Card2(77L, "Shared", d.getRandomOrder(), d.getPronunciation(), d.getCardInversion(), d.isQuestionDisplayed(),
                        d.getTestingMethod(), d.getIntervalScheme(), d.getGrading(), d.getTimeForAnswer(), d.getPronunciationPlan()))));
        // The long press starts selection on one deck and the tap adds the other.
        rowOf("Preset one").performLongClick();
        rowOf("Preset two").performClick();
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < 200 && !"2 decks selected".equals(String.valueOf(toolbar.getTitle())); i++) idle(25);
        // The selection's menu: its first item (no id) opens the selection option sheet.
        toolbar.getMenu().performIdentifierAction(android.view.Menu.NONE, 0);
        HomeFragment home = await(navFragments(), HomeFragment.class);
        View sheet = await(home.getChildFragmentManager(), DeckSelectionOptionsBottomSheet.class).getView();
        idle(300);
        sheet.findViewById(R.id.setPresetDeckSelectionOptionItem).performClick();
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) idle(25);
        AlertDialog presets = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker lists "Default" first, then each stored preset, with its name in quotes.
        assertEquals("Default", presets.getListView().getAdapter().getItem(0).toString());
        assertEquals("'Shared'", presets.getListView().getAdapter().getItem(1).toString());
        // Position 1 picks "Shared"; no row view is needed for performItemClick.
        presets.getListView().performItemClick(null, 1, 0);
        // Both selected decks must now point to preset 77.
        awaitRow("SELECT count(*) FROM DeckDb WHERE exercisePreferenceId = 77 AND id IN ("
                + decks.get(0).getId() + ", " + decks.get(1).getId() + ")", "2");
    }

    @Test
    public void aPinnedDeckIsListedFirstAndTheOthersKeepTheirOrder() throws Exception {
        start(new String[] {"Stays", "q"}, new String[] {"Pin me", "q"});
        // Three rows: the initial deck plus the two added. "Pin me" must not already be first, or
        // the test would prove nothing.
        List<String> before = shownDeckNames(names -> names.size() == 3);
        assertTrue(before.indexOf("Pin me") > 0);
        optionSheetOf("Pin me").findViewById(R.id.pinDeckOptionItem).performClick();
        // Expected order: "Pin me" moved to the front and the other two keeping their relative
        // order.
        List<String> expected = new ArrayList<>(before);
        expected.remove("Pin me");
        expected.add(0, "Pin me");
        assertEquals(expected, shownDeckNames(expected::equals));
    }

    @Test
    public void removeFromDeckListOffersOnlyTheListsHoldingTheDeck() throws Exception {
        Deck deck = start(new String[] {"Held deck", "q"}).get(0);
        // Only the list that holds the deck is offered, so exactly one row is expected out of two
        // lists.
        RecyclerView lists = deckListDialog("Held deck", R.id.removeFromDeckListDeckOptionItem, 1,
                new DeckGroup(81L, "Holds it", 0xFF00FF00, Collections.singleton(deck.getId())),
                new DeckGroup(82L, "Lacks it", 0xFFFF0000, Collections.<Long>emptySet()));
        assertEquals("Holds it", nameOf(lists.getChildAt(0)));
        // When removing, the create-list button is hidden.
        assertEquals(View.GONE, ((View) lists.getParent()).findViewById(R.id.createDeckListButton).getVisibility());
        lists.getChildAt(0).findViewById(R.id.deckListButton).performClick();
        // The count drops to 0 once the deck's id is gone from list 81.
        awaitRow("SELECT count(*) FROM DeckListDb WHERE id = 81 AND instr(deckIds, '" + deck.getId() + "') > 0", "0");
    }

    @Test
    public void longClickedDecksAreCountedInTheToolbarTitle() throws Exception {
        start(new String[] {"First pick", "q"}, new String[] {"Second pick", "q"});
        RecyclerView decks = activity.findViewById(R.id.decksRecycler);
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Rows are laid out until both added decks have child views.
        for (int i = 0; i < 200 && decks.getChildCount() < 2; i++) {
            decks.measure(0, 0);
            decks.layout(0, 0, 1080, 20000);
            idle(25);
        }
        decks.getChildAt(0).performLongClick();
        decks.getChildAt(1).performClick();
        for (int i = 0; i < 200 && !"2 decks selected".equals(String.valueOf(toolbar.getTitle())); i++) idle(25);
        assertEquals("2 decks selected", String.valueOf(toolbar.getTitle()));
        // Tapping an already selected deck drops it from the selection.
        decks.getChildAt(0).performClick();
        for (int i = 0; i < 200 && !"1 deck selected".equals(String.valueOf(toolbar.getTitle())); i++) idle(25);
        assertEquals("1 deck selected", String.valueOf(toolbar.getTitle()));
    }

    /** Taps the item of the deck's option sheet and returns the screen it opens. */
    private <T extends Fragment> T openFromSheet(String deckName, int item, Class<T> screen) throws Exception {
        optionSheetOf(deckName).findViewById(item).performClick();
        return await(navFragments(), screen);
    }

    /** The number of cards the card filter screen counts. */
    private String matchingCards() throws Exception {
        TextView number = activity.findViewById(R.id.matchingCardsNumberTextView);
        // An empty text means the screen has not counted yet.
        for (int i = 0; i < 200 && number.getText().length() == 0; i++) idle(25);
        return number.getText().toString();
    }

    @Test
    public void setupOpensTheDeckEditorOnTheDecksSettings() throws Exception {
        Deck deck = start(new String[] {"Set me up", "q"}).get(0);
        openFromSheet("Set me up", R.id.setupDeckOptionItem, SoldaTroFragment.class);
        // The editor's session scope must hold the tapped deck.
        assertEquals(deck.getId(), SessionData.Companion.requireScope().getScreenState().getDeck().getId());
        // The preset button appearing shows the editor has been built; page 0 is the deck's
        // settings.
        for (int i = 0; i < 200 && activity.findViewById(R.id.newPresetButton) == null; i++) idle(25);
        assertEquals(0, ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void editCardsOpensTheCardsEditorOnTheDecksCardsAndABlankOne() throws Exception {
        Deck deck = start(new String[] {"Edit my cards", "q1", "q2"}).get(0);
        openFromSheet("Edit my cards", R.id.editCardsDeckOptionItem, RalreTecFragment.class);
        ViewPager2 pager = activity.findViewById(R.id.cardsEditorViewPager);
        // Three pages are two existing cards plus one blank card; the first two ids follow the
        // deck's card order.
        for (int i = 0; i < 200 && pager.getAdapter().getItemCount() != 3; i++) idle(25);
        List<Long> ids = ((QuestionPagerAdapter) pager.getAdapter()).getQuestionIds();
        assertEquals(3, ids.size());
        assertEquals(deck.getCards().get(0).getId(), (long) ids.get(0));
        assertEquals(deck.getCards().get(1).getId(), (long) ids.get(1));
    }

    @Test
    public void exportOpensTheExportScreenForThatDeck() throws Exception {
        Deck deck = start(new String[] {"Export me", "q"}, new String[] {"Stay here", "q"}).get(0);
        openFromSheet("Export me", R.id.exportDeckOptionItem, CardsExportFragment.class);
        // The export scope must hold only the tapped deck, not the other one.
        List<Deck> exported = ExportScope.Companion.requireScope().getFlow().getDecks();
        assertEquals(1, exported.size());
        assertEquals(deck.getId(), exported.get(0).getId());
    }

    private static int exerciseCards() {
        // Reads how many cards the running exercise holds from its scope.
        return ExerciseSnapshot.Companion.requireScope().getExercise().getState().getCards().size();
    }

    @Test
    public void startExerciseOpensTheCardFilterOnlyAboveTheThresholdAndNotAtAllWithoutFilter() throws Exception {
        start(new String[] {"Three cards", "q1", "q2", "q3"}, new String[] {"Six cards", "q1", "q2", "q3", "q4", "q5", "q6"});
        // With threshold 5, three cards go straight to the exercise, while six exceed it and open
        // the filter first.
        container.getRenmeDor().setCardPrefilterMode(new CardPrefilterMode.ShowFilterWhenCardsMoreThan(5));
        openFromSheet("Three cards", R.id.startExerciseDeckOptionItem, ExerciseFragment.class);
        assertEquals(3, exerciseCards());
        // Going back through the navigator and waiting for home is needed before the next option
        // sheet can open.
        container.getNavigator().goBack();
        await(navFragments(), HomeFragment.class);
        openFromSheet("Six cards", R.id.startExerciseDeckOptionItem, CardFilterForExerciseFragment.class);
        assertEquals("6", matchingCards());

        container.getNavigator().goBack();
        await(navFragments(), HomeFragment.class);
        // Without prefiltering, even six cards go straight to the exercise.
        container.getRenmeDor().setCardPrefilterMode(CardPrefilterMode.DoNotFilter.INSTANCE);
        openFromSheet("Six cards", R.id.startExerciseDeckOptionItem, ExerciseFragment.class);
        assertEquals(6, exerciseCards());
    }

    @Test
    public void autoplayOpensTheAutoplayCardFilterOnThatDeck() throws Exception {
        start(new String[] {"Play me", "q1", "q2"}, new String[] {"Bigger deck", "q1", "q2", "q3"});
        openFromSheet("Play me", R.id.autoplayDeckOptionItem, CardFilterForAutoplayFragment.class);
        // The filter counts only the 2 cards of "Play me", not the 3 of the other deck.
        assertEquals("2", matchingCards());
    }

    /** Taps the button once it is bound and waits for the help article it opens. */
    private void helpOpens(View button, HelpArticle article) throws Exception {
        // The listener can be attached after the view exists, so a click made earlier would do
        // nothing.
        for (int i = 0; i < 200 && !button.hasOnClickListeners(); i++) idle(25);
        button.performClick();
        String title = activity.getString(article.getTitleRes());
        for (int i = 0; i < 200; i++) {
            TextView shown = activity.findViewById(R.id.articleTitleTextView);
            // Success is the article title view showing the title resource of the expected
            // article.
            if (shown != null && title.contentEquals(shown.getText())) return;
            idle(25);
        }
        throw new AssertionError(article + " not opened");
    }

    @Test
    public void theImportWalkingModeAndPresetHelpButtonsOpenTheirArticles() throws Exception {
        start(new String[] {"Helped deck", "q"});
        helpOpens(activity.findViewById(R.id.importFileButton), HelpArticle.ImportOfFile);
        // Back from the import article to home.
        activity.onBackPressed();

        Toolbar toolbar = await(navFragments(), HomeFragment.class).requireView().findViewById(R.id.toolbar);
        for (int i = 0; i < 200 && toolbar.getMenu().findItem(R.id.walkingModeMenuItem) == null; i++) idle(25);
        toolbar.getMenu().performIdentifierAction(R.id.walkingModeMenuItem, 0);
        helpOpens(await(navFragments(), WalkingModeSettingsFragment.class).requireView().findViewById(R.id.helpButton),
                HelpArticle.ZennoNo);
        // Two back steps: from the article to the walking mode settings, then to home.
        activity.onBackPressed();
        activity.onBackPressed();
        await(navFragments(), HomeFragment.class);
        // The preset help button is on the deck settings editor, reached through the option sheet.
        openFromSheet("Helped deck", R.id.setupDeckOptionItem, SoldaTroFragment.class);
        for (int i = 0; i < 200 && activity.findViewById(R.id.presetHelpButton) == null; i++) idle(25);
        helpOpens(activity.findViewById(R.id.presetHelpButton), HelpArticle.Presets);
    }
}
