/*
 * Drives MainActivity under Robolectric the way a user would, through backup and restore, cards
 * export and the help articles. The tests tap menu items and buttons, answer the document picker
 * through the shadow activity, and wait for stage texts. Each test begins from the container and
 * the initial deck that start awaits. It then checks the database with count queries, or checks
 * the exported bytes. waitFor idles the main looper and polls a condition, so every UI step is
 * followed by a wait rather than an immediate check.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import app.bootstrap.AppContainer;
import app.export.DeckActionsTest;
import app.cards.Deck;
import app.cards.export.ExportFlow;
import app.cards.export.ExportScope;
import app.cards.export.Stage;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Backup, cards export and help, each reached from the home screen as a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class BackupExportHelpTest {
    /**
     * Counts the decks that carry the name the backup test gives its deck, to see them deleted and
     * then restored.
     */
    private static final String SAVED = "SELECT count(*) FROM DeckDb WHERE name = 'Saved'";
    private static final String CARDS = "SELECT count(*) FROM CardDb";

    private AppContainer container;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The initial deck is awaited after setup, so tests add their own decks on top of it.
        AppStartTest.awaitInitialDeck(container);
    }

    @Test
    public void aBackupRestoresTheDecksAndAFileThatIsNoBackupIsRefused() throws Exception {
        DeckActionsTest.addDeck(container, "Saved", "q1", "q2");
        // This card count includes the initial deck's cards, so the check after the restore does
        // not depend on how many cards that deck holds.
        long cards = AppStartTest.count(container, CARDS);
        openFromMenu(R.id.backupMenuItem);
        ByteArrayOutputStream backup = new ByteArrayOutputStream();
        click(R.id.exportButton);
        // The backup bytes are written into this in-memory stream and later fed back as the
        // restore file.
        answerFilePicker(Uri.parse("content://test/backup.zip"), backup, null);
        waitFor(() -> stageText().startsWith("Backup saved"));

        // Both tables are emptied directly through the driver, so only the restore can bring the
        // Saved deck back.
        container.getComponent().execute(null, "DELETE FROM CardDb", 0, null);
        container.getComponent().execute(null, "DELETE FROM DeckDb", 0, null);
        assertEquals(0, AppStartTest.count(container, SAVED));

        // Back returns to the backup screen, whose import button is awaited before it is tapped.
        activity.onBackPressed();
        waitFor(() -> activity.findViewById(R.id.importButton) != null);
        click(R.id.importButton);
        answerFilePicker(Uri.parse("content://test/restore.zip"), null, backup.toByteArray());
        waitFor(() -> stageText().startsWith("Backup restored"));
        assertEquals(1, AppStartTest.count(container, SAVED));
        assertEquals(cards, AppStartTest.count(container, CARDS));

        activity.onBackPressed();
        waitFor(() -> activity.findViewById(R.id.importButton) != null);
        click(R.id.importButton);
        // A text file of questions and answers must be refused as not a backup, and the restored
        // deck must stay the only Saved one.
        answerFilePicker(Uri.parse("content://test/notes.txt"), null, "Q:\nq\nA:\na".getBytes());
        waitFor(() -> stageText().startsWith("That didn't work: Not a backup"));
        assertEquals(1, AppStartTest.count(container, SAVED));
    }

    @Test
    public void exportWritesEachDeckInTheChosenFormatAndReportsAFileNotCreated() throws Exception {
        Deck capitals = DeckActionsTest.addDeck(container, "Capitals", "q1", "q2");
        // Export is opened directly through the navigator for the Capitals deck, starting at the
        // file format stage.
        container.getNavigator().openExport(() -> ExportScope.Companion.create(new ExportFlow(Collections.singletonList(capitals), null, Stage.WaitingForFileFormat.INSTANCE)));
        waitFor(() -> formats() != null && formats().getChildCount() > 0);
        // The first format offered is "CSV | Default".
        formats().getChildAt(0).performClick();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        answerFilePicker(Uri.parse("content://test/capitals.csv"), file, null);
        waitFor(() -> exportText().startsWith("Exported: Capitals"));
        // Each card becomes one row of question and answer ending in CRLF, and the answers read
        // "a".
        assertEquals("q1,a\r\nq2,a\r\n", file.toString("UTF-8"));

        activity.onBackPressed();
        // Waits for the format list to go away, so the second round cannot act on the first
        // screen's list.
        waitFor(() -> formats() == null);
        container.getNavigator().openExport(() -> ExportScope.Companion.create(new ExportFlow(Collections.singletonList(capitals), null, Stage.WaitingForFileFormat.INSTANCE)));
        // This time the list must also be visible before its first row is clicked.
        waitFor(() -> formats() != null && formats().getChildCount() > 0 && formats().getVisibility() == View.VISIBLE);
        formats().getChildAt(0).performClick();
        // A null uri cancels the picker, which the export screen reports as not exported.
        answerFilePicker(null, null, null);
        waitFor(() -> exportText().endsWith("Not exported: Capitals"));
    }

    @Test
    public void everyHelpArticleOpensFromTheHelpList() throws Exception {
        openFromMenu(R.id.helpMenuItem);
        // Rows are picked by the enum ordinal, so the list must show the articles in enum order,
        // one row each.
        for (HelpArticle article : HelpArticle.values()) {
            // After each back press the full list must be shown again before the next row is
            // clicked.
            waitFor(() -> helpList() != null && helpList().getChildCount() == HelpArticle.values().length);
            helpList().getChildAt(article.ordinal()).performClick();
            String title = activity.getString(article.getTitleRes());
            waitFor(() -> {
                TextView titleView = activity.findViewById(R.id.articleTitleTextView);
                TextView text = activity.findViewById(R.id.articleTextView);
                // contentEquals compares against the view's CharSequence, which need not be a
                // String.
                return titleView != null && title.contentEquals(titleView.getText()) && text != null && text.length() > 0;
            });
            activity.onBackPressed();
        }
    }

    private void openFromMenu(int itemId) throws Exception {
        // The toolbar and its menu item may appear only after setup, so they are waited for before
        // the item is triggered.
        waitFor(() -> activity.findViewById(R.id.toolbar) != null
                && ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(itemId) != null);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    private void click(int id) throws Exception {
        waitFor(() -> activity.findViewById(id) != null);
        activity.findViewById(id).performClick();
    }

    /** Answers the document picker the screen opened; a null uri cancels it. */
    private void answerFilePicker(Uri uri, ByteArrayOutputStream output, byte[] input) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // peek only looks, so the wait does not use up the request;
        // getNextStartedActivityForResult then takes it.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // The streams are registered before the result is delivered, so they are in place when the
        // screen opens the uri.
        if (output != null) shadowOf(activity.getContentResolver()).registerOutputStream(uri, output);
        if (input != null) shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(input));
        shadow.receiveResult(request.intent, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                uri == null ? null : new Intent().setData(uri));
    }

    private String stageText() {
        TextView view = activity.findViewById(R.id.backupStageTextView);
        // Gives an empty text while the view is missing, so startsWith conditions stay false until
        // the screen appears.
        return view == null ? "" : view.getText().toString();
    }

    private String exportText() {
        TextView view = activity.findViewById(R.id.exportStageTextView);
        return view == null ? "" : view.getText().toString();
    }

    private RecyclerView formats() {
        return activity.findViewById(R.id.fileFormatsRecycler);
    }

    private RecyclerView helpList() {
        return activity.findViewById(R.id.helpArticleRecyclerView);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 800 rounds of 25 ms allow about 20 seconds before the test fails. Each round first idles
        // the main looper so that posted UI work runs.
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met");
    }
}
