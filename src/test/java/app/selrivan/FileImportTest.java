/*
 * Drives the import scope with controller events on the running app. openImport wraps the text as
 * a UTF-8 ImportFile and builds an importer source from it with the container's card defaults. It
 * then opens a SelriVanScope over that source. Sending Back decides whether the parsed cards
 * become a deck named after the file without its extension. The tests cover a clean QA text file,
 * a CSV file with one bad line, and adding to a deck that already exists.
 */
package app.selrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.bootstrap.AppContainer;
import app.cards.Card;
import app.cards.Deck;
import app.cards.GlobalState;
import app.cards.importer.CardsImporter;
import app.core.base.ActivityLifecycleTracker;
import app.core.base.HelpNavigator;
import cards.importer.ImportFile;
import com.sydarex.temly.AppStartTest;
import app.selrivan.state.ImportChoice;
import com.sydarex.temly.presentation.common.App;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The import screen's scope, as FileImportViewModel opens it, without the UI: the done action adds
 * the file's cards as a deck, which a new start reads back from the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FileImportTest {

    private static SelriVanScope openImport(AppContainer container, String fileName, String text) {
        ImportFile file = new ImportFile(fileName, text.getBytes(StandardCharsets.UTF_8));
        return SelriVanScope.Companion.create(new ImportState(false),
                CardsImporter.Source.INSTANCE.fromFiles(Collections.singletonList(file), container.getCardDefaults()));
    }

    private static Deck findDeck(GlobalState globalState, String name) {
        for (Deck deck : globalState.getDecks()) {
            // Returns the first deck with exactly this name, or null.
            if (deck.getName().equals(name)) return deck;
        }
        return null;
    }

    private static List<String> questions(Deck deck) {
        List<String> result = new ArrayList<>();
        // Each card reads as question=answer, for example apple=yabloko.
        for (Card card : deck.getCards()) result.add(card.getQuestion() + "=" + card.getAnswer());
        return result;
    }

    @Test
    public void doneAddsTheQaFileAsANewDeckThatIsWrittenToTheDatabase() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        AppContainer container = AppStartTest.awaitContainer(app);
        // Two records separated by a blank line, each a "Q:" line followed by the question and an
        // "A:" line followed by the answer.
        SelriVanScope scope = openImport(container, "Fruits.txt", "Q:\napple\nA:\nyabloko\n\nQ:\npear\nA:\ngrusha\n");

        // With no errors in the file, Back adds the deck at once, as the next line reads it
        // straight away.
        scope.getSelriVanController().handleEvent(ImportAction.Back.INSTANCE);

        Deck deck = findDeck(container.getGlobalState(), "Fruits");
        assertEquals(List.of("apple=yabloko", "pear=grusha"), questions(deck));
        Deck reloaded = null;
        for (int i = 0; i < 200 && reloaded == null; i++) {
            Thread.sleep(25);
            try {
                // A new AppContainer loads the global state from the database again, like a new
                // app start, and is retried every 25 ms until the deck is there.
                AppContainer second = new AppContainer(app, new HelpNavigator(), new ActivityLifecycleTracker());
                reloaded = findDeck(second.getGlobalState(), "Fruits");
            } catch (java.util.NoSuchElementException stillBeingWritten) {
                // Read while the new deck's rows were half written; the next round reads them whole.
            }
        }
        assertEquals(List.of("apple=yabloko", "pear=grusha"), questions(reloaded));
    }

    @Test
    public void aFileWithErrorsIsOnlyImportedWhenTheErrorsAreIgnored() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        // The second line, "dog", has no second column, while "cat,kot" parses.
        SelriVanScope scope = openImport(container, "words.csv", "cat,kot\ndog\n");

        ImportErrorsProvider.ErrorsInfo errors = scope.getErrorsProvider().getErrorsInfo();
        assertEquals(new ImportErrorsProvider.ErrorsInfo(1, 1), errors);
        scope.getSelriVanController().handleEvent(ImportAction.Back.INSTANCE);
        // While errors are present, Back adds no deck.
        assertNull(findDeck(container.getGlobalState(), "words"));

        scope.getSelriVanController().handleEvent(ImportAction.ImportIgnoringErrors.INSTANCE);
        // Only the valid line, cat=kot, is imported.
        assertEquals(List.of("cat=kot"), questions(findDeck(container.getGlobalState(), "words")));
    }

    @Test
    public void onlyNewCardsGoToAnExistingDeckWhenOnlyNewAreSelected() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        // Creates the deck "base" holding cat=kot before the second import.
        openImport(container, "base.csv", "cat,kot\n").getSelriVanController().handleEvent(ImportAction.Back.INSTANCE);
        Deck existing = findDeck(container.getGlobalState(), "base");
        SelriVanScope scope = openImport(container, "more.csv", "cat,kot\ndog,sobaka\n");

        // Sends the import to the existing deck, so the cat=kot already there is not added a
        // second time.
        scope.getImportViewModel().handleEvent(new ImportChoice.DeckSelected(existing));
        scope.getCardsImporter().stop();
        scope.getSelriVanController().handleEvent(ImportAction.Back.INSTANCE);

        // existing is the deck object in the global state, so the new card shows on it directly.
        assertEquals(List.of("cat=kot", "dog=sobaka"), questions(existing));
    }
}
