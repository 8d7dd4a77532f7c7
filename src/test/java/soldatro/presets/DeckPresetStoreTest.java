/*
 * Checks that saving an exercise preset through the preset dialog's controller stores only a name
 * that is non-empty and not already taken, and that the saved preset becomes the selected one for
 * the deck. The test waits for the app container, adds a deck to the global state, opens a session
 * for that deck and gets the controller from a scope registry. Database effects land later, so
 * they are checked by polling SQL counts while draining the main looper.
 */
package soldatro.presets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.bootstrap.AppContainer;
import app.cards.Card;
import app.cards.Card2;
import app.cards.Deck;
import app.diff.ReadOnlyList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.deck.preset.purpose.PresetDialogState;
import app.deck.preset.purpose.PresetNameAction;
import app.soldatro.tabs.SessionData;
import app.soldatro.tabs.SoldaTroScreenState;
import app.soldatro.tabs.SoldaTroTabs;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.screen.soldatro.SoldaTroScreenTab;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DeckPresetStoreTest {
    /**
     * Callers append a quoted literal. For example, SHARED_NAMED + "'Fast'" counts the shared
     * presets named Fast.
     */
    private static final String SHARED_NAMED =
            "SELECT count(*) FROM SharedExercisePreferenceDb JOIN ExercisePreferenceDb "
                    + "ON SharedExercisePreferenceDb.exercisePreferenceId = ExercisePreferenceDb.id WHERE name = ";

    public static Deck awaitDeck(AppContainer container, String name) throws InterruptedException {
        // Allows up to 400 tries with 25 ms sleeps, about ten seconds. Idling the main looper on
        // each try lets posted work run under Robolectric before the decks are read again.
        for (int i = 0; i < 400; i++) {
            for (Deck deck : container.getGlobalState().getDecks()) {
                if (deck.getName().equals(name)) return deck;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        throw new AssertionError("no deck " + name);
    }

    public static void awaitCount(AppContainer container, String sql, long expected) throws Exception {
        // Allows up to 200 tries, about five seconds. The assertion after the loop reports the
        // actual count if the expected one never arrives.
        for (int i = 0; i < 200 && AppStartTest.count(container, sql) != expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(expected, AppStartTest.count(container, sql));
    }

    private static void save(DeckPresetController store, String name) throws InterruptedException {
        store.postEvent(PresetNameAction.Create.INSTANCE);
        store.postEvent(new PresetNameAction.Typed(name));
        store.postEvent(PresetNameAction.Confirm.INSTANCE);
        // The sleep gives the controller time to handle the three events before the next save
        // posts its own.
        Thread.sleep(300);
    }

    @Test
    public void onlyAFreeNonEmptyNameIsSavedAsASharedPresetSelectedForTheDeck() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        Deck deck = new Deck(9000L, "Verbs", new ReadOnlyList<Card>(Collections.emptyList()), Card2.Companion.getDefault());
        // The new deck goes into a copy of the current decks, and the whole list is set back, so
        // the existing decks stay.
        List<Deck> decks = new ArrayList<>(container.getGlobalState().getDecks());
        decks.add(deck);
        container.getGlobalState().setDecks(new ReadOnlyList<>(decks));
        // The session is opened on the new deck, so the query after saving "Fast" expects the
        // DeckDb row named Verbs to point at the preset.
        SessionData.Companion.create(new SoldaTroScreenState(deck, new SoldaTroTabs.All(SoldaTroScreenTab.Settings)));
        DeckPresetController store = ScopeRegistry.Companion.create(new PresetDialogState()).presetOptions();

        save(store, "");
        // An empty name must leave no shared preset at all.
        awaitCount(container, "SELECT count(*) FROM SharedExercisePreferenceDb", 0);

        save(store, "Fast");
        awaitCount(container, SHARED_NAMED + "'Fast'", 1);
        awaitCount(container, "SELECT count(*) FROM DeckDb JOIN ExercisePreferenceDb "
                + "ON DeckDb.exercisePreferenceId = ExercisePreferenceDb.id "
                + "WHERE DeckDb.name = 'Verbs' AND ExercisePreferenceDb.name = 'Fast'", 1);

        // A second save under a taken name must leave the count of shared presets at one.
        save(store, "Fast");
        awaitCount(container, "SELECT count(*) FROM SharedExercisePreferenceDb", 1);
    }
}
