/*
 * Opens the quit dialog of a deck editing session inside a real MainActivity and checks that the
 * quit-without-saving button leaves the database as it was. The session edits a card of the "World
 * capitals" deck loaded at start. The session is set as the current RalreTecScope before the
 * dialog is shown. Both database checks run after the main looper has been given time to process
 * the click.
 */
package app.ralretec.scope;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import app.bootstrap.AppContainer;
import app.cards.Deck;
import app.ralretec.DeckSession;
import app.ralretec.EditableCard;
import app.ralretec.RalreTec;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class QuitRalreTecDialogTest {

    /**
     * Runs pending main-looper tasks and then sleeps 25 ms, twenty times over (about half a
     * second), so posted UI work and background writes both get time.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void quitWithoutSavingLeavesTheDatabaseAsItWas() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        AppCompatActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String capitals = "SELECT count(*) FROM CardDb JOIN DeckDb ON CardDb.deckId = DeckDb.id WHERE DeckDb.name = 'World capitals'";
        // Waits up to 200 settle rounds for the five "World capitals" cards to be in the database,
        // so the deck is loaded before the test reads it.
        for (int i = 0; i < 200 && AppStartTest.count(container, capitals) != 5; i++) settle();
        Deck deck = null;
        // The last deck with that name wins; if none matches, deck stays null and the next loop
        // throws.
        for (Deck d : container.getGlobalState().getDecks()) if (d.getName().equals("World capitals")) deck = d;
        List<EditableCard> cards = new ArrayList<>();
        for (app.cards.Card card : deck.getCards()) cards.add(new EditableCard(card, deck));
        DeckSession session = new DeckSession(deck, false, new RalreTec.DeckSessionConfig(cards, 0), container.getGlobalState());
        RalreTecScope.Factory.setScope(RalreTecScope.Factory.create(session));
        // Only the in-memory EditableCard of the current card changes; nothing is saved.
        session.getCurrentCard().setQuestion("Edited but not saved");

        QuitRalreTecDialog dialog = new QuitRalreTecDialog();
        dialog.show(activity.getSupportFragmentManager(), "quit");
        // settle lets the fragment be added and its view built, which requireView needs.
        settle();
        dialog.requireView().findViewById(R.id.quitWithoutSavingButton).performClick();
        settle();

        assertEquals(0, AppStartTest.count(container, "SELECT count(*) FROM CardDb WHERE question = 'Edited but not saved'"));
        // The deck still has its five card rows.
        assertEquals(5, AppStartTest.count(container, capitals));
    }
}
