/*
 * Checks the database that AppGraphBuilder creates, both from scratch and by upgrading a version 1
 * file. tables reads the table names from sqlite_master, leaving out the bookkeeping tables of
 * SQLite and Android. Both tests compare those names with TABLES and check the five seeded review
 * preference rows. The fresh test inserts a deck and a card through the generated queries and
 * checks that deleting the deck leaves no cards. The upgrade test builds the old tables with raw
 * SQL, sets the version to 1, opens the file through the builder, and checks the rows that
 * survive.
 */
package app.card.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import app.AppDatabase;
import app.db.AppGraphBuilder;
import app.db.DeckReviewPreference;
import app.db.model.CardDb;
import app.db.model.DeckDb;
import com.soywiz.klock.DateTime;
import com.squareup.sqldelight.db.SqlCursor;
import com.squareup.sqldelight.db.SqlDriver;
import com.sydarex.temly.presentation.screen.home.DeckSorting;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This is the table set expected after both a fresh create and an upgrade. It is compared as a
     * set, so the order here does not matter.
     */
    private static final List<String> TABLES = Arrays.asList("CardDb", "DeckDb", "DeckListDb",
            "DeckReviewPreferenceDb", "ExercisePreferenceDb", "FileFormatDb", "GradingDb", "IntervalDb",
            "IntervalSchemeDb", "KeyGestureMapDb", "KeyValue", "PronunciationDb", "PronunciationPlanDb",
            "SerializableDb", "SharedExercisePreferenceDb", "TipStateDb");

    private static Set<String> tables(SqlDriver driver) throws Exception {
        Set<String> names = new TreeSet<>();
        SqlCursor cursor = driver.executeQuery(null,
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')",
                0, null);
        while (cursor.next()) names.add(cursor.getString(0));
        cursor.close();
        return names;
    }

    private static void assertSeededReviewPreferences(AppDatabase db) {
        // Ids 0 to 4 must each exist, since executeAsOne fails on a missing row, and each must
        // carry the same default sorting.
        for (long id = 0; id < 5; id++) {
            DeckReviewPreference row = db.getDeckReviewPreferenceQueries().select(id).executeAsOne();
            assertEquals(DeckSorting.Criterion.LastTestedAt, row.getDeckSortingCriterion());
            assertEquals(DeckSorting.Direction.Asc, row.getDeckSortingDirection());
            assertTrue(row.getNewDecksFirst());
        }
    }

    @Test
    public void freshDatabaseHasEveryTableTheSeedsAndCardsGoWithTheirDeck() throws Exception {
        SqlDriver driver = AppGraphBuilder.INSTANCE.createComponent(app);
        AppDatabase db = AppGraphBuilder.INSTANCE.createDatabase(driver);

        assertEquals(new TreeSet<>(TABLES), tables(driver));
        assertSeededReviewPreferences(db);

        // The row constructors take klock DateTime (an inline class), which Java reaches only through
        // the constructor Kotlin marks with DefaultConstructorMarker.
        DeckDb deck = DeckDb.class.getConstructor(long.class, String.class, double.class, DateTime.class,
                long.class, boolean.class, DefaultConstructorMarker.class)
                .newInstance(1L, "Verbs", 1_700_000_000_000.0, null, 0L, true, null);
        // The arguments follow the CardDb columns: id 7 in deck 1, ordinal 0, question, answer,
        // lap 0, not learned, grade 2 and no lastTestedAt. The trailing null fills the marker
        // parameter.
        CardDb card = CardDb.class.getConstructor(long.class, long.class, int.class, String.class, String.class,
                int.class, boolean.class, int.class, DateTime.class, DefaultConstructorMarker.class)
                .newInstance(7L, 1L, 0, "gehen", "to go", 0, false, 2, null, null);
        db.getDeckQueries().insert(deck);
        db.getCardQueries().insert(card);

        // Reading back rows equal to the inserted ones shows that every column survives the round
        // trip.
        assertEquals(deck, db.getDeckQueries().selectAll().executeAsOne());
        assertEquals(card, db.getCardQueries().selectAll().executeAsOne());
        assertTrue(db.getCardQueries().existsById(7L).executeAsOne());

        // Deleting the deck must also leave no cards behind.
        db.getDeckQueries().delete(1L);
        assertTrue(db.getCardQueries().selectAll().executeAsList().isEmpty());
        driver.close();
    }

    @Test
    public void versionOneDatabaseIsUpgradedToTheSameTablesKeepingItsRows() throws Exception {
        // The version 1 file is written at the path the builder then opens, so the builder finds
        // an existing database instead of creating one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("temly.db"), null);
        // These old tables only need to exist. Several of them are not in TABLES, so the upgrade
        // has to drop or replace them.
        for (String table : Arrays.asList("DeckReviewPreferenceDb", "FullscreenPreferenceDb", "HelpScreenStateDb",
                "CurrentRepetitionSettingDb", "RepetitionSettingDb", "SharedIntervalSchemeDb", "SharedPronunciationDb",
                "SharedPronunciationPlanDb", "SharedRepetitionSettingDb", "ZennoNoDb")) {
            old.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY)");
        }
        old.execSQL("CREATE TABLE PronunciationDb (id INTEGER PRIMARY KEY, questionLanguage TEXT, "
                + "questionAutoSpeak INTEGER NOT NULL, answerLanguage TEXT, answerAutoSpeak INTEGER NOT NULL, "
                + "speakTextInBrackets INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE PronunciationPlanDb (id INTEGER PRIMARY KEY, pronunciationEvents TEXT NOT NULL)");
        old.execSQL("CREATE TABLE IntervalSchemeDb (id INTEGER PRIMARY KEY)");
        old.execSQL("CREATE TABLE IntervalDb (id INTEGER PRIMARY KEY, intervalSchemeId INTEGER NOT NULL, "
                + "grade INTEGER NOT NULL, value TEXT NOT NULL)");
        old.execSQL("CREATE TABLE ExercisePreferenceDb (id INTEGER PRIMARY KEY, name TEXT NOT NULL, "
                + "randomOrder INTEGER NOT NULL, testingMethod TEXT NOT NULL, intervalSchemeId INTEGER, "
                + "pronunciationId INTEGER NOT NULL, isQuestionDisplayed INTEGER NOT NULL, cardInversion TEXT NOT NULL, "
                + "pronunciationPlanId INTEGER NOT NULL, timeForAnswer INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE DeckDb (id INTEGER PRIMARY KEY, name TEXT NOT NULL, createdAt INTEGER NOT NULL, "
                + "lastTestedAt INTEGER, exercisePreferenceId INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE CardDb (id INTEGER PRIMARY KEY, deckId INTEGER NOT NULL, ordinal INTEGER NOT NULL, "
                + "question TEXT NOT NULL, answer TEXT NOT NULL, lap INTEGER NOT NULL, isLearned INTEGER NOT NULL, "
                + "grade INTEGER NOT NULL, lastTestedAt INTEGER)");
        old.execSQL("CREATE TABLE SharedExercisePreferenceDb (exercisePreferenceId INTEGER PRIMARY KEY)");
        old.execSQL("CREATE TABLE KeyGestureMapDb (keyGesture TEXT PRIMARY KEY NOT NULL, keyGestureAction TEXT NOT NULL)");
        old.execSQL("CREATE TABLE SerializableDb (key TEXT PRIMARY KEY NOT NULL, jsonData TEXT NOT NULL)");
        // Deck 3 has two cards. Haus has ordinal 5, is not learned and has grade 1. Baum has
        // ordinal 2, is learned and has grade 3.
        old.execSQL("INSERT INTO DeckDb VALUES (3, 'Nouns', 1700000000000, NULL, 0)");
        old.execSQL("INSERT INTO CardDb VALUES (9, 3, 5, 'Haus', 'house', 0, 0, 1, NULL)");
        old.execSQL("INSERT INTO CardDb VALUES (12, 3, 2, 'Baum', 'tree', 0, 1, 3, NULL)");
        // setVersion writes SQLite's user_version, which marks the file as a version 1 database.
        old.setVersion(1);
        old.close();

        SqlDriver driver = AppGraphBuilder.INSTANCE.createComponent(app);
        AppDatabase db = AppGraphBuilder.INSTANCE.createDatabase(driver);

        assertEquals(new TreeSet<>(TABLES), tables(driver));
        assertSeededReviewPreferences(db);
        // After the upgrade the value store holds "true" under id 9, which is the Haus card's id.
        assertEquals("true", db.getValueQueries().getById(9L).executeAsOne().getValue());
        List<CardDb> cards = db.getCardQueries().selectAll().executeAsList();
        // The cards come back as Haus then Baum, and their ordinals 5 and 2 become 0 and 1. The
        // ordinals are therefore renumbered in the order selectAll returns the cards, not by the
        // old ordinals.
        assertEquals(Arrays.asList("Haus", "Baum"), Arrays.asList(cards.get(0).getQuestion(), cards.get(1).getQuestion()));
        assertEquals(Arrays.asList(0, 1), Arrays.asList(cards.get(0).getOrdinal(), cards.get(1).getOrdinal()));
        // The cards still hang off the rebuilt DeckDb.
        db.getDeckQueries().delete(3L);
        assertTrue(db.getCardQueries().selectAll().executeAsList().isEmpty());
        driver.close();
    }
}
