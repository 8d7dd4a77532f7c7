/*
 * Checks the app's start under Robolectric, and provides static helpers that other test classes
 * use. awaitContainer waits for the AppContainer singleton built for the current App and clears
 * the process-wide screen scopes. count runs a single-value SQL query through the container's
 * driver, and awaitInitialDeck polls until the start has imported its initial deck. The tests
 * check that every app-wide object and the database schema exist. They also check that a start and
 * a second start add the initial deck exactly once, and that a new container reads it back from
 * the same file.
 */
package com.sydarex.temly;

import app.client.core.ui.screens.exercise.ExerciseDiScope;
import app.exercise.adapter.ExerciseSnapshot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.bootstrap.AppContainer;
import app.deck.selection.AppServices;
import app.home.fileimport.FileImportDiScope;
import app.ui.fullscreen.DiContainer;
import app.cards.Deck;
import app.core.base.ActivityLifecycleTracker;
import app.core.base.HelpNavigator;
import com.squareup.sqldelight.db.SqlCursor;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import kotlin.UninitializedPropertyAccessException;
import app.deck.editor.SoldaTroScope;
import app.ralretec.scope.RalreTecScope;
import app.search.results.ScreenFactory;
import app.zennono.settings.ZennoNoScope;
import app.talteno.scope.TalteNoScope;
import app.renmedor.RenmeDorScope;
import app.soldatro.tabs.SessionData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppStartTest {
    /**
     * App.onCreate builds the container on the business-logic thread; waits until it holds this
     * test's App. Call it before starting MainActivity.
     */
    public static AppContainer awaitContainer(App app) throws InterruptedException {
        // Tries up to 400 times at 25 ms, about 10 s. Each round idles the main looper so that
        // work the start posts to the main thread can run.
        for (int i = 0; i < 400; i++) {
            try {
                // getInstance throws UninitializedPropertyAccessException until a container is
                // set. A container left by an earlier App in the same JVM fails the identity check
                // and is skipped.
                AppContainer container = AppContainer.Companion.getInstance();
                if (container.getApp() == app) {
                    // The screens' process-wide scopes belong to the App they were built under;
                    // a new App is a new process for them.
                    DiContainer.Factory.setScope(null);
                    AppServices.Companion.setScope(null);
                    SessionData.Companion.setScope(null);
                    SoldaTroScope.Companion.setScope(null);
                    soldatro.presets.ScopeRegistry.Companion.setScope(null);
                    RalreTecScope.Factory.setScope(null);
                    ScreenFactory.Companion.setScope(null);
                    ZennoNoScope.Factory.setScope(null);
                    TalteNoScope.Factory.setScope(null);
                    RenmeDorScope.Factory.setScope(null);
                    ExerciseDiScope.Companion.setScope(null);
                    FileImportDiScope.Companion.setScope(null);
                    // An earlier exercise's store saves changes every second through its own App's
                    // writer; the change queue is process-wide, so it would take this test's changes.
                    ExerciseSnapshot exercise = ExerciseSnapshot.Companion.getScope();
                    if (exercise != null) ExerciseSnapshot.Companion.onScopeReleased(exercise);
                    ExerciseSnapshot.Companion.setScope(null);
                    return container;
                }
            } catch (UninitializedPropertyAccessException notYet) {
                // still building
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Reached only when no container for this App appeared within the 400 rounds.
        throw new AssertionError("AppContainer was not built");
    }

    /**
     * Returns the first column of the first row as a long, so the query must yield at least one
     * row. The cursor is closed after the read.
     */
    public static long count(AppContainer container, String sql) throws Exception {
        // Calls the SQLDelight driver's executeQuery with no identifier, zero bound parameters and
        // no binder, so the SQL must be complete as written.
        SqlCursor cursor = container.getComponent().executeQuery(null, sql, 0, null);
        cursor.next();
        long n = cursor.getLong(0);
        cursor.close();
        return n;
    }

    @Test
    public void startBuildsEveryAppWideObjectOverANewDatabaseFile() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        AppContainer container = awaitContainer(app);

        assertSame(app, container.getApp());
        for (Object built : new Object[] {container.getNavigator(), container.getComponent(),
                container.getDatabase(), container.getGlobalState(), container.getZennoNoPreference(),
                container.getCardDefaults(), container.getJson(), container.getBootstrapper(),
                container.getAudioFocusManager(), container.getSpeaker(), container.getCardAppearance(),
                container.getRenmeDor()}) {
            assertNotNull(built);
        }
        assertTrue(app.getDatabasePath("temly.db").exists());
        // Counts the app's own tables, leaving out the tables Android and SQLite create
        // themselves; a new database file must hold 16.
        assertEquals(16, count(container,
                "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')"));
        // The start is expected to seed exactly 5 rows in DeckReviewPreferenceDb.
        assertEquals(5, count(container, "SELECT count(*) FROM DeckReviewPreferenceDb"));
    }

    // Other test classes in this JVM may leave unwritten changes behind, which the start writes too;
    // so the checks name the initial deck.
    private static final String CAPITALS = "SELECT count(*) FROM DeckDb WHERE name = 'World capitals'";
    private static final String CAPITALS_CARDS =
            "SELECT count(*) FROM CardDb JOIN DeckDb ON CardDb.deckId = DeckDb.id WHERE DeckDb.name = 'World capitals'";

    /**
     * Polls up to 200 × 25 ms, idling the main looper each time, then asserts. On a timeout the
     * failure shows the count actually found.
     */
    private static void awaitCount(AppContainer container, String sql, long expected) throws Exception {
        for (int i = 0; i < 200 && count(container, sql) != expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(expected, count(container, sql));
    }

    /**
     * Waits until the start has added its initial deck: decks a test adds before that would be
     * overwritten by the start's import.
     */
    public static void awaitInitialDeck(AppContainer container) throws Exception {
        awaitCount(container, CAPITALS, 1);
    }

    @Test
    public void mainActivityAddsTheInitialDecksOnceAndASecondStartReadsThemFromTheSameDatabase() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        AppContainer first = awaitContainer(app);

        // setup() drives MainActivity through create, start and resume, and that is what starts
        // the initial-deck import.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the deck's 5 cards first, then checks that only one deck row carries the name.
        awaitCount(first, CAPITALS_CARDS, 5);
        assertEquals(1, count(first, CAPITALS));
        activity.pause().stop().destroy();

        // The same start again: the stored flag keeps the initial decks from being added twice.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the second start a fixed 500 ms plus a looper idle in which to add anything. The
        // count must still be 1.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(first, CAPITALS));
        again.pause().stop().destroy();

        // A second container over the same App reads decks from the same database file, so it must
        // find the one deck with its 5 cards.
        AppContainer second = new AppContainer(app, new HelpNavigator(), new ActivityLifecycleTracker());
        int capitals = 0;
        for (Deck deck : second.getGlobalState().getDecks()) {
            if (deck.getName().equals("World capitals")) {
                capitals++;
                assertEquals(5, deck.getCards().size());
            }
        }
        assertEquals(1, capitals);
    }
}
