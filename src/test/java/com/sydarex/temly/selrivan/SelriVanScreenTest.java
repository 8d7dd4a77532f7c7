/*
 * Feeds text files to MainActivity under Robolectric, as a file manager would send them, and
 * checks the import screen. The tests cover its deck name, card count, error blocks, format
 * choices, quit dialog and the rows left in the database. sendFile registers a content uri with
 * FilesProvider and the shadow resolver, then starts the activity with an ACTION_VIEW intent. It
 * waits until navigation reaches the import destination with its pager shown and its progress bar
 * hidden. The static started field holds the newest activity for the @After teardown, and the
 * provider is also used by the chooser test.
 */
package com.sydarex.temly.selrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import app.belterex.BelteRexScope;
import app.bootstrap.AppContainer;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import com.sydarex.temly.presentation.screen.settings.SettingsScreens;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A file sent to MainActivity opens the import screen, which shows its cards, its text and its
 * parse errors, and imports the cards into a new deck.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SelriVanScreenTest {

    /** Names the files it serves after the last segment of their address, as a file manager's provider does. */
    public static class FilesProvider extends ContentProvider {
        /**
         * Returning true from onCreate reports that the provider started, so it can be set up
         * under the test authority.
         */
        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }

        /**
         * Every uri is reported as text/plain, whatever its extension, so .csv files come through
         * with the same type.
         */
        @Override public String getType(Uri uri) { return "text/plain"; }
        /**
         * Writes are not served: they return null or 0 and change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Static so the helpers can set it; sendFile, the restore test and the unreadable-file test
     * each assign it, so teardown reaches the newest activity.
     */
    private static ActivityController<MainActivity> started;

    /** A finished activity clears the app-wide scopes, which the next start builds again. */
    @After
    public void finishActivity() {
        started.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Runs at most 200 rounds of 25 ms looper time plus a 25 ms real sleep. After the last
        // round the looper is idled once more and the condition asserted, so a timeout fails in
        // assertTrue.
        for (int i = 0; i < 200; i++) {
            // The main looper's clock moves on too, for the screens' delayed steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.call()) return;
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.call());
    }

    /** Starts MainActivity with a file, as a file manager sends it, and waits for the import screen. */
    static ActivityController<MainActivity> sendFile(String fileName, String text) throws Exception {
        // The provider is set up again on each call; the file's bytes come from the stream
        // registered on the shadow resolver, not from the provider.
        Robolectric.setupContentProvider(FilesProvider.class, "test.files");
        Uri uri = Uri.parse("content://test.files/" + fileName);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(text.getBytes("UTF-8")));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Stored before the waits, so teardown still finds the activity if a wait fails.
        started = activity;
        // First navigation must reach the import destination; then its pager must exist and its
        // progress bar be hidden.
        await(() -> currentDestination(activity) == R.id.selriVan);
        await(() -> view(activity, R.id.viewPager) != null && view(activity, R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Reads the current destination of the host fragment's NavController; a null destination would
     * throw here.
     */
    static int currentDestination(ActivityController<MainActivity> activity) {
        return Navigation.findNavController(activity.get(), R.id.mainActivityHostFragment)
                .getCurrentDestination().getId();
    }

    static View view(ActivityController<MainActivity> activity, int id) {
        return activity.get().findViewById(id);
    }

    static String text(ActivityController<MainActivity> activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    @Test
    public void aSentFileWithSeveralCardsIsImportedIntoANewDeckNamedAfterIt() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> activity =
                sendFile("Fruits.txt", "Q:\napple\nA:\nyabloko\n\nQ:\npear\nA:\ngrusha\n\nQ:\nplum\nA:\nsliva\n");

        // The deck is named after the file without its extension: Fruits.txt gives Fruits.
        assertEquals("Fruits", text(activity, R.id.deckNameTextView));
        // Three Q/A blocks separated by blank lines make three cards, and all of them start out
        // selected.
        await(() -> text(activity, R.id.numberOfSelectedItemsTextView).equals("3 cards selected"));
        view(activity, R.id.doneButton).performClick();

        // Joins on the deck name, because the new deck's id is not known in advance.
        String cards = "SELECT count(*) FROM CardDb JOIN DeckDb ON CardDb.deckId = DeckDb.id WHERE DeckDb.name = 'Fruits'";
        await(() -> AppStartTest.count(container, cards) == 3);
        await(() -> currentDestination(activity) == R.id.home);
    }

    @Test
    public void aMalformedLineShowsItsErrorBlockAndImportAsksWhatToDoWithTheErrors() throws Exception {
        AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> activity = sendFile("words.csv", "cat,kot\ndog\nowl,sova\n");

        await(() -> ((LinearLayout) view(activity, R.id.errorBlocksContainer)).getChildCount() == 1);
        TextView block = (TextView) ((LinearLayout) view(activity, R.id.errorBlocksContainer)).getChildAt(0);
        // The error block counts lines from 1.
        assertEquals("Line 2: A card needs a question and an answer", block.getText().toString());
        // The source text is shown as sent, trailing newline included.
        assertEquals("cat,kot\ndog\nowl,sova\n", text(activity, R.id.sourceTextView));

        view(activity, R.id.doneButton).performClick();
        // Done with errors present opens a bottom sheet among the import screen's child fragments
        // instead of importing.
        await(() -> importScreen(activity).getChildFragmentManager().findFragmentByTag("ImportErrorsBottomSheet") != null);
    }

    @Test
    public void theNewFormatScreenRestoredInANewProcessStoresTheFormatTyped() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        // sendFile also stores its activity in started, which the rest of this test uses.
        view(sendFile("animals.csv", "cat;kot\n"), R.id.newFormatButton).performClick();
        await(() -> currentDestination(started) == R.id.belteRex && view(started, R.id.belteRexNameEditText) != null);
        // Both the editor state and the format screen's state must be stored under these keys
        // before the restore.
        await(() -> AppStartTest.count(container,
                "SELECT count(*) FROM SerializableDb WHERE key IN ('EditorState', 'BelteRexScreenState')") == 2);

        ActivityController<MainActivity> restored = SettingsScreens.restoreInNewProcess(started, BelteRexScope.Factory);
        // Reassigned so teardown destroys the restored activity.
        started = restored;
        await(() -> currentDestination(restored) == R.id.belteRex && BelteRexScope.Factory.isScopeCreated());
        // Gives the restored screen 200 more idle steps to settle before its name field is edited.
        SettingsScreens.idle(200);
        ((EditText) view(restored, R.id.belteRexNameEditText)).setText("Semicolon");
        // The typed name is stored without any save button being pressed.
        await(() -> AppStartTest.count(container, "SELECT count(*) FROM FileFormatDb WHERE name = 'Semicolon'") == 1);
        // The format screen's scope is cleared by hand at the end of the test.
        BelteRexScope.Factory.clear();
    }

    @Test
    public void aCsvOptionRereadsTheFileAndTheNamedFormatIsStoredAndChosenAgain() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> activity = sendFile("animals.csv", "cat;kot\ndog;sobaka\n");
        // Under the default format neither semicolon line splits into a question and an answer, so
        // there are 2 error blocks.
        await(() -> ((LinearLayout) view(activity, R.id.errorBlocksContainer)).getChildCount() == 2);

        view(activity, R.id.newFormatButton).performClick();
        await(() -> currentDestination(activity) == R.id.belteRex && view(activity, R.id.belteRexNameEditText) != null);
        ((EditText) view(activity, R.id.belteRexNameEditText)).setText("Semicolon");
        ((EditText) view(activity, R.id.delimiterEditText)).setText(";");
        await(() -> AppStartTest.count(container,
                "SELECT count(*) FROM FileFormatDb WHERE name = 'Semicolon' AND delimiter = ';'") == 1);

        // Back returns to the import screen, which rereads the file with the new format, leaving 0
        // errors.
        activity.get().onBackPressed();
        await(() -> currentDestination(activity) == R.id.selriVan && view(activity, R.id.errorBlocksContainer) != null);
        await(() -> ((LinearLayout) view(activity, R.id.errorBlocksContainer)).getChildCount() == 0);
        // The format button shows the chosen format's name in single quotes.
        assertEquals("'Semicolon'", text(activity, R.id.fileFormatButton));
        // Switching to the default format brings back both errors; choosing Semicolon again clears
        // them and selects both cards.
        chooseFormat(activity, "CSV | Default");
        await(() -> ((LinearLayout) view(activity, R.id.errorBlocksContainer)).getChildCount() == 2);
        chooseFormat(activity, "Semicolon");
        await(() -> ((LinearLayout) view(activity, R.id.errorBlocksContainer)).getChildCount() == 0);
        await(() -> text(activity, R.id.numberOfSelectedItemsTextView).equals("2 cards selected"));
    }

    static void chooseFormat(ActivityController<MainActivity> activity, String name) {
        // Opens the format list, then clicks each item whose text equals the name; nothing is
        // clicked if none match.
        view(activity, R.id.fileFormatButton).performClick();
        LinearLayout formats = (LinearLayout) view(activity, R.id.formatsContainer);
        for (int i = 0; i < formats.getChildCount(); i++) {
            TextView item = (TextView) formats.getChildAt(i);
            if (item.getText().toString().equals(name)) item.performClick();
        }
    }

    @Test
    public void backAsksToQuitAndYesLeavesTheImportWithoutADeck() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> activity = sendFile("Quit.txt", "Q:\napple\nA:\nyabloko\n");

        // Back on the import screen asks before leaving instead of navigating away at once.
        activity.get().onBackPressed();
        await(() -> importScreen(activity).getChildFragmentManager().findFragmentByTag("QuitFileImportBottomSheet") != null);
        DialogFragment dialog = (DialogFragment) importScreen(activity).getChildFragmentManager()
                .findFragmentByTag("QuitFileImportBottomSheet");
        // The dialog's view is created after the fragment is added, so the button is looked up
        // only once that view exists.
        await(() -> dialog.getView() != null);
        dialog.getView().findViewById(R.id.yesButton).performClick();

        await(() -> currentDestination(activity) == R.id.home);
        // Leaving through Yes writes no deck named after Quit.txt.
        assertEquals(0, AppStartTest.count(container, "SELECT count(*) FROM DeckDb WHERE name = 'Quit'"));
    }

    @Test
    public void aFileThatCannotBeReadIsNamedInAToastAndAddsNoDeck() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        // Unlike sendFile, no stream is registered for this uri, and the file is expected to be
        // reported as unreadable.
        Robolectric.setupContentProvider(FilesProvider.class, "test.files");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://test.files/Broken.txt"));
        // Assigned directly, because sendFile would wait for an import screen that never opens
        // here.
        started = Robolectric.buildActivity(MainActivity.class, intent).setup();

        await(() -> "These files could not be read: Broken.txt".equals(ShadowToast.getTextOfLatestToast()));
        // The app stays on home after the failed read.
        assertEquals(R.id.home, currentDestination(started));
        assertEquals(0, AppStartTest.count(container, "SELECT count(*) FROM DeckDb WHERE name = 'Broken'"));
    }

    /**
     * The host fragment's primary navigation fragment is the screen currently shown; its child
     * manager holds the import screen's bottom sheets.
     */
    static Fragment importScreen(ActivityController<MainActivity> activity) {
        return activity.get().getSupportFragmentManager().findFragmentById(R.id.mainActivityHostFragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void aDeckNameThatIsTakenIsUnderlinedToItsLastLetter() throws Exception {
        AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> activity = sendFile("World capitals.txt", "Q:\nParis\nA:\nFrance\n");
        // Polls until the name text carries spans before reading them.
        await(() -> ((TextView) view(activity, R.id.deckNameTextView)).getText() instanceof android.text.Spanned);
        android.text.Spanned name = (android.text.Spanned) ((TextView) view(activity, R.id.deckNameTextView)).getText();
        android.text.style.UnderlineSpan[] underline = name.getSpans(0, name.length(), android.text.style.UnderlineSpan.class);
        // Exactly one underline span is expected, ending at the name's length: 14 for "World
        // capitals".
        assertEquals(1, underline.length);
        assertEquals("World capitals".length(), name.getSpanEnd(underline[0]));
    }
}
