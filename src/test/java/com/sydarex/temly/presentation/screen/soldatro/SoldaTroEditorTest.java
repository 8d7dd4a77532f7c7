/*
 * Robolectric tests of the deck editor. Each test appends a three-card deck to the app's global
 * state and opens the editor on a chosen tab through the navigator. It then checks the card list,
 * the preset list and its name dialog, grading, and moving or copying cards, both in the views and
 * in stored rows read with SQL. Card ids are the deck's base id plus 1 to 3, and the SQL checks
 * rely on them. Adapter counts include one row besides the cards.
 */
package com.sydarex.temly.presentation.screen.soldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.bootstrap.AppContainer;
import app.cards.Card;
import app.cards.Card2;
import app.cards.Deck;
import app.diff.ReadOnlyList;
import com.soywiz.klock.DateTime;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.soldatro.tabs.SessionData;
import app.soldatro.tabs.SoldaTroScreenState;
import app.soldatro.tabs.SoldaTroTabs;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import com.sydarex.temly.presentation.screen.search.SearchScreenTest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import soldatro.presets.DeckPresetStoreTest;

/**
 * The deck editor opened from MainActivity through the app's navigator, as the home screen's deck
 * options open it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SoldaTroEditorTest {

    /**
     * Same polling as the search tests: up to 400 tries 25 ms apart, where null or Boolean.FALSE
     * means not yet found.
     */
    static <T> T await(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            T value = found.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        throw new AssertionError("not shown");
    }

    /**
     * Calls the constructor Kotlin generates for default arguments: the int before the marker is
     * the bit mask of parameters left at their defaults, and the marker is passed as null. The
     * zeros, false and null given for masked parameters are ignored, so only id, question and
     * answer are really set.
     */
    static Card card(long id, String question, String answer) throws Exception {
        Constructor<Card> constructor = Card.class.getDeclaredConstructor(long.class, String.class, String.class,
                int.class, boolean.class, int.class, DateTime.class, int.class, DefaultConstructorMarker.class);
        // Mask 0b1111000: lap, isLearned, grade and lastTestedAt take their defaults.
        return constructor.newInstance(id, question, answer, 0, false, 0, null, 0b1111000, null);
    }

    /** A deck of three cards added to the app's decks and stored, as an import adds one. */
    static Deck addDeck(AppContainer container, long id, String name) throws Exception {
        // Card ids are the deck id plus 1 to 3, so deck 9500 holds Paris 9501, Rome 9502 and
        // Madrid 9503, in that order.
        Deck deck = new Deck(id, name, new ReadOnlyList<>(Arrays.asList(card(id + 1, "Paris", "France"),
                card(id + 2, "Rome", "Italy"), card(id + 3, "Madrid", "Spain"))), Card2.Companion.getDefault());
        // The current decks are copied and the new one appended, so decks added earlier in a test,
        // such as a target deck, stay in the state.
        List<Deck> decks = new ArrayList<>(container.getGlobalState().getDecks());
        decks.add(deck);
        container.getGlobalState().setDecks(new ReadOnlyList<>(decks));
        container.getBootstrapper().execute();
        return deck;
    }

    /** Starts the app and opens the deck editor on the deck at the given tab. */
    static MainActivity openEditor(AppContainer container, Deck deck, SoldaTroTabs tabs) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        container.getNavigator().openScreen(() -> SessionData.Companion.create(new SoldaTroScreenState(deck, tabs)));
        // The editor is open once its tab pager is in the window.
        await(() -> activity.findViewById(R.id.viewPager));
        return activity;
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Lays the window out first so the list has row views, then collects the questions of rows
     * that have a question view, which leaves out the row that is not a card.
     */
    static List<String> shownQuestions(RecyclerView cards) {
        layout(cards.getRootView());
        List<String> questions = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView question = cards.getChildAt(i).findViewById(R.id.questionTextView);
            if (question != null) questions.add(question.getText().toString());
        }
        return questions;
    }

    @Test
    public void theDeckOpensInTheEditorWithItsCardsListed() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        Deck deck = addDeck(container, 7000L, "Capitals");
        MainActivity activity = openEditor(container, deck, new SoldaTroTabs.All(SoldaTroScreenTab.Cards));

        assertEquals("Capitals", ((TextView) activity.findViewById(R.id.deckNameTextView)).getText().toString());
        // The cards tab is the pager's second page, index 1.
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
        // Four adapter items: the three cards plus the one row that is not a card.
        RecyclerView cards = await(() -> {
            RecyclerView recycler = activity.findViewById(R.id.cardsRecycler);
            return recycler != null && recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 4 ? recycler : null;
        });
        List<String> questions = shownQuestions(cards);
        // Cards are listed in the deck's order.
        assertEquals(Arrays.asList("Paris", "Rome", "Madrid"), questions);
    }

    @Test
    public void aNewPresetNeedsAFreeNameAndIsStoredAndSelectedForTheDeck() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        Deck deck = addDeck(container, 8000L, "Presets");
        MainActivity activity = openEditor(container, deck, new SoldaTroTabs.All(SoldaTroScreenTab.Settings));
        View newPreset = await(() -> activity.findViewById(R.id.newPresetButton));

        newPreset.performClick();
        // An empty name is rejected at once: the error shows the empty-name message and the
        // positive button stays disabled.
        AlertDialog dialog = awaitNameDialog(null);
        TextView message = dialog.findViewById(R.id.presetNameErrorTextView);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.preset_name_error_empty), message.getText().toString());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        // Saving "Fast" stores it as the deck's shared preset, so that name is taken when the
        // dialog opens again.
        saveAsPresetOfDeck(container, dialog, "Fast", "Presets");

        newPreset.performClick();
        // Passing the first dialog makes the wait skip it, since getLatestDialog can still return
        // it until the new one shows.
        AlertDialog second = awaitNameDialog(dialog);
        ((TextView) second.findViewById(R.id.presetNameEditText)).setText("Fast");
        TextView secondMessage = second.findViewById(R.id.presetNameErrorTextView);
        // Typing a name already in use shows the occupied-name message and keeps saving disabled.
        await(() -> activity.getString(R.string.preset_name_error_occupied).equals(secondMessage.getText().toString()));
        assertEquals(View.VISIBLE, secondMessage.getVisibility());
        assertFalse(second.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void namingTheDecksOwnSettingsMakesThemASharedPresetTheDeckUses() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        Deck deck = addDeck(container, 8500L, "Own");
        MainActivity activity = openEditor(container, deck, new SoldaTroTabs.All(SoldaTroScreenTab.Settings));
        // A change gives the deck settings of its own.
        View random = await(() -> activity.findViewById(R.id.randomButton));
        random.performClick();
        String own = activity.getString(R.string.preset_name_individual);
        // Rows are scanned on each poll until one shows the individual-settings name, which
        // appears only after the change above.
        View ownRow = await(() -> {
            ViewGroup list = activity.findViewById(R.id.presetList);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.presetNameTextView);
                if (own.equals(name.getText().toString())) return list.getChildAt(i);
            }
            return null;
        });

        // The deck's own settings row offers renaming, and saving a name through the same dialog
        // makes it a shared preset named "Mine" that the deck uses.
        assertEquals(View.VISIBLE, ownRow.findViewById(R.id.renamePresetButton).getVisibility());
        ownRow.findViewById(R.id.renamePresetButton).performClick();
        AlertDialog dialog = awaitNameDialog(null);
        saveAsPresetOfDeck(container, dialog, "Mine", "Own");
    }

    /** Saves the name in the name dialog and waits until it is the shared preset the deck uses. */
    private static void saveAsPresetOfDeck(AppContainer container, AlertDialog dialog, String name, String deck) throws Exception {
        ((TextView) dialog.findViewById(R.id.presetNameEditText)).setText(name);
        // The positive button is enabled only after the new text has been validated, so the click
        // waits for it.
        await(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Counts decks with the given name whose preference row carries the preset name and also
        // has a shared-preset row; exactly 1 means the preset was stored as shared and is the
        // deck's preference.
        DeckPresetStoreTest.awaitCount(container, "SELECT count(*) FROM DeckDb JOIN ExercisePreferenceDb "
                + "ON DeckDb.exercisePreferenceId = ExercisePreferenceDb.id JOIN SharedExercisePreferenceDb "
                + "ON SharedExercisePreferenceDb.exercisePreferenceId = ExercisePreferenceDb.id "
                + "WHERE DeckDb.name = '" + deck + "' AND ExercisePreferenceDb.name = '" + name + "'", 1);
    }

    /**
     * Finds a newly shown dialog with the preset name field: it must be an AlertDialog other than
     * the previous one, showing and holding presetNameEditText, which skips any other dialog.
     */
    private static AlertDialog awaitNameDialog(AlertDialog previous) throws InterruptedException {
        return await(() -> {
            Object latest = ShadowDialog.getLatestDialog();
            return latest instanceof AlertDialog && latest != previous && ((AlertDialog) latest).isShowing()
                    && ((AlertDialog) latest).findViewById(R.id.presetNameEditText) != null ? (AlertDialog) latest : null;
        });
    }

    @Test
    public void changingTheGradeOfASelectedCardChangesItInTheDatabase() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        Deck deck = addDeck(container, 9500L, "Grades");
        MainActivity activity = openEditor(container, deck, new SoldaTroTabs.All(SoldaTroScreenTab.Cards));
        RecyclerView cards = await(() -> {
            RecyclerView recycler = activity.findViewById(R.id.cardsRecycler);
            return recycler != null && recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 4 ? recycler : null;
        });
        layout(cards.getRootView());
        // Records the start of every removed range; it is registered before the long press, so a
        // remove-and-insert update of the row would show up here.
        List<Integer> removedRows = new ArrayList<>();
        cards.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removedRows.add(positionStart);
            }
        });
        // Row 2 is "Rome" (row 0 is the toolbar); a long press selects it.
        cards.getChildAt(2).findViewById(R.id.cardView).performLongClick();
        View changeGrade = activity.findViewById(R.id.changeGradeButton);
        await(() -> changeGrade.getVisibility() == View.VISIBLE);
        // The selected row is updated in place, not removed and inserted again.
        await(() -> {
            layout(cards.getRootView());
            return cards.getChildAt(2).findViewById(R.id.cardView).isSelected();
        });
        // No range was removed, so selecting changed the row in place.
        assertEquals(new ArrayList<Integer>(), removedRows);

        changeGrade.performClick();
        // Takes the latest showing dialog that holds the grade list, ignoring earlier dialogs.
        android.app.Dialog dialog = await(() -> {
            android.app.Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && latest.findViewById(R.id.gradeRecycler) != null ? latest : null;
        });
        RecyclerView grades = dialog.findViewById(R.id.gradeRecycler);
        await(() -> grades.getAdapter() != null && grades.getAdapter().getItemCount() == 6);
        layout(grades.getRootView());
        // Row 3 is checked to show "3" before it is clicked, so the click picks grade 3.
        assertEquals("3", ((TextView) grades.getChildAt(3).findViewById(R.id.gradeTextView)).getText().toString());
        grades.getChildAt(3).performClick();

        // Only Rome, id 9502, was selected, so its grade becomes 3 while Paris, 9501, keeps 0.
        DeckPresetStoreTest.awaitCount(container, "SELECT grade FROM CardDb WHERE id = 9502", 3);
        assertEquals(0, AppStartTest.count(container, "SELECT grade FROM CardDb WHERE id = 9501"));
    }

    /** Selects the card at the row by a long press once the list has that many rows, then presses the button. */
    private static void selectAndPress(MainActivity activity, int rows, int row, int button) throws Exception {
        // rows is the full adapter count, cards plus the non-card row, and row is the position
        // that gets the long press; the button belongs to the selection state, so it is clicked
        // only once it is visible.
        RecyclerView cards = await(() -> {
            RecyclerView recycler = activity.findViewById(R.id.cardsRecycler);
            return recycler != null && recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == rows ? recycler : null;
        });
        layout(cards.getRootView());
        cards.getChildAt(row).findViewById(R.id.cardView).performLongClick();
        View pressed = activity.findViewById(button);
        await(() -> pressed.getVisibility() == View.VISIBLE);
        pressed.performClick();
    }

    @Test
    public void selectedCardsAreMovedAndCopiedToADeckChosenInTheChooser() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        Deck deck = addDeck(container, 9600L, "Movers");
        addDeck(container, 9700L, "Receivers");
        MainActivity activity = openEditor(container, deck, new SoldaTroTabs.All(SoldaTroScreenTab.Cards));

        // Row 2 is "Rome", row 1 "Paris".
        selectAndPress(activity, 4, 2, R.id.moveCardsButton);
        SearchScreenTest.chooseDeck(activity, "Receivers");
        // Moving Rome adds it to the three cards of Receivers, 4 in all, and the row keeps id
        // 9602.
        DeckPresetStoreTest.awaitCount(container, "SELECT count(*) FROM CardDb WHERE deckId = 9700", 4);
        assertEquals(1, AppStartTest.count(container, "SELECT count(*) FROM CardDb WHERE id = 9602 AND deckId = 9700"));

        // After the move Movers lists 3 rows, two cards plus the non-card row, and row 1 is Paris.
        selectAndPress(activity, 3, 1, R.id.copyCardsButton);
        SearchScreenTest.chooseDeck(activity, "Receivers");
        // Copying Paris gives Receivers a second Paris beside its own, while Movers keeps its two
        // remaining cards.
        DeckPresetStoreTest.awaitCount(container, "SELECT count(*) FROM CardDb WHERE deckId = 9700 AND question = 'Paris'", 2);
        assertEquals(2, AppStartTest.count(container, "SELECT count(*) FROM CardDb WHERE deckId = 9600"));
    }
}
