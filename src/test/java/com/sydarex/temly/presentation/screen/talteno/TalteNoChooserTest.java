/*
 * Drives MainActivity under Robolectric through the deck chooser and checks the outcome in the
 * database or on screen. Each test seeds decks through the app container before building the
 * activity. It then reaches the chooser in one of three ways: from a deck's options sheet, from
 * the import screen's change-deck button, or by opening it on the navigator. Rows are tapped by
 * their shown name, and await polls until the expected state appears. Each test stores its
 * activity in started, and the @After method tears it down; started must be set by then, or the
 * teardown throws.
 */
package com.sydarex.temly.presentation.screen.talteno;

import static com.sydarex.temly.presentation.screen.settings.SettingsScreens.awaitCount;
import static com.sydarex.temly.presentation.screen.settings.SettingsScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.bootstrap.AppContainer;
import app.cards.Deck;
import app.cards.DeckGroup;
import app.diff.ReadOnlyList;
import app.export.DeckActionsTest;
import app.talteno.scope.TalteNoScope;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import com.sydarex.temly.presentation.screen.home.HomeFragment;
import com.sydarex.temly.presentation.screen.home.deckoptions.DeckOptionsBottomSheet;
import com.sydarex.temly.selrivan.SelriVanScreenTest;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The deck chooser from MainActivity: the deck a merge or a file import goes into, and its deck-list filter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TalteNoChooserTest {
    /**
     * Set by each test when it builds the activity, and finished by finishActivity after the test.
     */
    private ActivityController<MainActivity> started;

    /** Waits while the main looper's clock moves on, for the import screen's delayed steps. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls at most 200 times, checking before each step, which gives a condition about five
        // seconds. The looper advance runs posted and delayed main-thread tasks, and the real
        // sleep lets work on other threads move on. If the last check fails, the loop ends in an
        // AssertionError without checking again.
        for (int i = 0; i < 200; i++) {
            if (condition.call()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met");
    }

    /**
     * Destroys the activity and then idles the looper, so tasks posted during teardown run before
     * the next test starts.
     */
    @After
    public void finishActivity() {
        started.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows' names (deck or deck list), laid out in full. */
    private static List<String> names(RecyclerView list) {
        // A 20000-pixel-tall layout makes the RecyclerView bind child views for far more rows than
        // a screen would hold, so getChildCount covers the list; rows beyond that height would
        // still be missing.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Deck rows carry deckNameTextView and deck-list rows carry deckListNameTextView, so
            // the fallback lets one helper read both recyclers; a row with neither id would throw
            // a NullPointerException.
            TextView name = row.findViewById(R.id.deckNameTextView);
            names.add((name != null ? name : (TextView) row.findViewById(R.id.deckListNameTextView)).getText().toString());
        }
        return names;
    }

    private static void tapDeck(MainActivity activity, int listId, String name) throws Exception {
        // The lambda finds the list again on each poll, because the list may not exist yet and
        // fills in asynchronously.
        await(() -> activity.findViewById(listId) != null && names(activity.findViewById(listId)).contains(name));
        RecyclerView list = activity.findViewById(listId);
        // indexOf takes the first match, so with duplicate names the first row is tapped; calling
        // names again also lays the list out before the click.
        list.getChildAt(names(list).indexOf(name)).performClick();
    }

    private TalteNoFragment awaitChooser() throws Exception {
        // Checking getView as well as the type waits until the fragment has its view, so callers
        // can look up its recyclers right away.
        await(() -> shown(started.get()) instanceof TalteNoFragment && shown(started.get()).getView() != null);
        return (TalteNoFragment) shown(started.get());
    }

    @Test
    public void mergeIntoMovesTheCardsIntoTheDeckChosenInTheChooser() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        Deck target = DeckActionsTest.addDeck(container, "Chooser target", "t1");
        Deck source = DeckActionsTest.addDeck(container, "Chooser source", "s1", "s2");
        started = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = started.get();

        // Tapping a deck on home opens its options bottom sheet as a child fragment of the home
        // screen.
        tapDeck(activity, R.id.decksRecycler, "Chooser source");
        Fragment home = shown(activity);
        // The click is made inside the polling lambda as soon as the sheet's view exists;
        // returning true ends the wait, so the click happens once.
        await(() -> {
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f instanceof DeckOptionsBottomSheet && f.getView() != null) {
                    f.getView().findViewById(R.id.mergeIntoDeckOptionItem).performClick();
                    return true;
                }
            }
            return false;
        });
        awaitChooser();
        tapDeck(activity, R.id.talteNoDecksRecycler, "Chooser target");
        activity.findViewById(R.id.confirmButton).performClick();

        // The target had 1 card and the source 2, so after the merge 1 + 2 = 3 cards belong to the
        // target, and the source deck row is gone.
        awaitCount(container, "SELECT count(*) FROM CardDb WHERE deckId = " + target.getId(), 3);
        awaitCount(container, "SELECT count(*) FROM DeckDb WHERE id = " + source.getId(), 0);
        // Confirming the merge returns navigation to home.
        await(() -> shown(activity) instanceof HomeFragment);
    }

    @Test
    public void aFileImportedIntoAnExistingDeckChosenInTheChooserAddsItsCardsThere() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        Deck target = DeckActionsTest.addDeck(container, "Import target", "old");
        // The shared FilesProvider names the file Fresh.txt from its uri, and the stream
        // registered on the shadow resolver supplies its bytes.
        Robolectric.setupContentProvider(SelriVanScreenTest.FilesProvider.class, "test.files");
        Uri uri = Uri.parse("content://test.files/Fresh.txt");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream("Q:\napple\nA:\nyabloko\n\nQ:\npear\nA:\ngrusha\n".getBytes("UTF-8")));
        started = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        MainActivity activity = started.get();
        // The import screen is ready once its pager exists and its progress bar is gone.
        await(() -> activity.findViewById(R.id.viewPager) != null
                && activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        activity.findViewById(R.id.changeDeckButton).performClick();
        awaitChooser();
        tapDeck(activity, R.id.talteNoDecksRecycler, "Import target");
        // The chooser returns to the import screen, which must show the chosen deck's name before
        // Done is pressed.
        await(() -> activity.findViewById(R.id.viewPager) != null
                && ((TextView) activity.findViewById(R.id.deckNameTextView)).getText().toString().equals("Import target"));
        activity.findViewById(R.id.doneButton).performClick();

        // The file holds two Q/A cards and the target already had one, so 3 cards end up there,
        // and no deck named after the file is created.
        awaitCount(container, "SELECT count(*) FROM CardDb WHERE deckId = " + target.getId(), 3);
        assertEquals(0, AppStartTest.count(container, "SELECT count(*) FROM DeckDb WHERE name = 'Fresh'"));
    }

    @Test
    public void aDeckListNarrowsTheDecksAndASearchLooksInAllDecks() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        Deck listed = DeckActionsTest.addDeck(container, "Listed verbs", "q");
        DeckActionsTest.addDeck(container, "Unlisted nouns", "q");
        // Only "Listed verbs" belongs to the list "Verbs", so choosing that list should leave it
        // alone among the decks.
        container.getGlobalState().setDeckLists(new ReadOnlyList<>(Collections.singletonList(
                new DeckGroup(91L, "Verbs", 0xFF00FF00, Collections.singleton(listed.getId())))));
        started = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = started.get();
        // Opens the chooser directly through the navigator with the merge purpose, without going
        // through a deck's options.
        container.getNavigator().openScreen(() -> TalteNoScope.Factory.create(
                new TalteNoScreenState(TalteNoScreenState.Purpose.ToMergeInto)));
        awaitChooser();
        RecyclerView decks = activity.findViewById(R.id.talteNoDecksRecycler);
        // With no list chosen, decks outside any list are shown too.
        await(() -> names(decks).contains("Unlisted nouns"));

        tapDeck(activity, R.id.talteNoDeckListsRecycler, "Verbs");
        // With "Verbs" chosen, the rows are an "All decks" row followed by the list's single deck.
        await(() -> names(decks).equals(Arrays.asList("All decks", "Listed verbs")));
        ((EditText) activity.findViewById(R.id.talteNoSearchEditText)).setText("nouns");
        // Search looks past the chosen list: "nouns" finds the unlisted deck, and the "All decks"
        // row is no longer shown.
        await(() -> names(decks).equals(Collections.singletonList("Unlisted nouns")));
        ((EditText) activity.findViewById(R.id.talteNoSearchEditText)).setText("adjectives");
        // A query that matches no deck shows the no-results text.
        await(() -> activity.findViewById(R.id.noResultsTextView).getVisibility() == View.VISIBLE);
    }
}
