/*
 * Wires a SQLDelight database onto one SqlDriver. The class extends TransacterImpl, and each query
 * object built in its initializers receives this instance as its transacter along with the same
 * driver. The column adapters passed to the constructor are kept and handed back out unchanged.
 * The nested Schema has two paths: create builds the version-8 tables from scratch, and migrate
 * walks an older file forward one guarded step per version gap. A fresh install never runs
 * migrate, so the create statements and the sum of all migration steps must end in the same
 * layout.
 */
package app.card.db

import app.AppDatabase
import app.card.data.db.DeckReviewPreferenceQueriesImpl
import app.card.data.db.GradingQueriesImpl
import app.db.DeckReviewPreference
import app.db.FileFormat
import app.db.KeyGestureMap
import app.db.TipStateDb
import app.db.model.CardDb
import app.db.model.DeckDb
import app.db.model.DeckListDb
import app.db.model.ExercisePreference
import app.db.model.Grading
import app.db.model.Interval
import app.db.model.PronunciationDb
import app.db.model.PronunciationPlanDb
import com.renrodor.app.database.PronunciationPlanQueriesImpl
import com.renrodor.app.database.ValueQueriesImpl
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

/**
 * Each adapter is stored as a private constructor property and returned as is by a matching
 * lower-camel getter further down. Query fields are initialized in declaration order during
 * construction, so every query object exists as soon as the database object is built.
 */
class FlashcardDatabase(
  driver: SqlDriver,
  private val CardDbAdapter: CardDb.Adapter,
  private val DeckDbAdapter: DeckDb.Adapter,
  private val DeckListDbAdapter: DeckListDb.Adapter,
  private val DeckReviewPreferenceDbAdapter: DeckReviewPreference.Adapter,
  private val ExercisePreferenceDbAdapter: ExercisePreference.Adapter,
  private val FileFormatDbAdapter: FileFormat.Adapter,
  private val GradingDbAdapter: Grading.Adapter,
  private val IntervalDbAdapter: Interval.Adapter,
  private val KeyGestureMapDbAdapter: KeyGestureMap.Adapter,
  private val PronunciationDbAdapter: PronunciationDb.Adapter,
  private val PronunciationPlanDbAdapter: PronunciationPlanDb.Adapter,
  private val TipStateDbAdapter: TipStateDb.Adapter,
) : TransacterImpl(driver), AppDatabase {

  /**
   * Every query object gets this as its transacter, so a transaction started through the database
   * or through any query object runs on the same TransacterImpl and driver.
   */
  override val cardQueries = CardQueriesImpl(this, driver)

  /**
   * Computed alias: each read returns the cardQueries instance itself, not a second query object.
   */
  val schemaQueries get() = cardQueries

  override val deckQueries = DeckQueriesImpl(this, driver)

  override val deckListQueries = DeckListQueriesImpl(this, driver)

  override val deckReviewPreferenceQueries = DeckReviewPreferenceQueriesImpl(this, driver)

  override val exercisePreferenceQueries = ExercisePreferenceQueriesImpl(this, driver)

  override val fileFormatQueries = FileFormatDbQueries(this, driver)

  override val gradingQueries = GradingQueriesImpl(this, driver)

  override val intervalQueries = IntervalQueries(this, driver)

  override val intervalSchemeQueries = IntervalSchemeQueries(this, driver)

  override val keyGestureMapQueries = KeyGestureMapQueries(this, driver)

  override val keyValueQueries = ValueQueriesImpl(this, driver)

  /**
   * Alias of keyValueQueries, so valueQueries and keyValueQueries reach one ValueQueriesImpl
   * instance.
   */
  override val valueQueries get() = keyValueQueries

  override val pronunciationQueries = PronunciationQueries(this, driver)

  override val pronunciationPlanQueries = PronunciationPlanQueriesImpl(this, driver)

  override val serializableQueries = SerializableQueries(this, driver)

  override val sharedExercisePreferenceQueries = SharedExercisePreferenceQueriesImpl(this, driver)

  override val tipStateQueries = TipStateQueriesImpl(this, driver)

  /**
   * These getters hand back the adapter given to the constructor on every call; none of them
   * builds or wraps an adapter.
   */
  val cardDbAdapter: CardDb.Adapter get() = CardDbAdapter

  val deckDbAdapter: DeckDb.Adapter get() = DeckDbAdapter

  val deckListDbAdapter: DeckListDb.Adapter get() = DeckListDbAdapter

  val deckReviewPreferenceDbAdapter: DeckReviewPreference.Adapter get() =
    DeckReviewPreferenceDbAdapter

  val exercisePreferenceDbAdapter: ExercisePreference.Adapter get() =
    ExercisePreferenceDbAdapter

  val fileFormatDbAdapter: FileFormat.Adapter get() = FileFormatDbAdapter

  val gradingDbAdapter: Grading.Adapter get() = GradingDbAdapter

  val intervalDbAdapter: Interval.Adapter get() = IntervalDbAdapter

  val keyGestureMapDbAdapter: KeyGestureMap.Adapter get() = KeyGestureMapDbAdapter

  val pronunciationDbAdapter: PronunciationDb.Adapter get() = PronunciationDbAdapter

  val pronunciationPlanDbAdapter: PronunciationPlanDb.Adapter get() =
    PronunciationPlanDbAdapter

  val tipStateDbAdapter: TipStateDb.Adapter get() = TipStateDbAdapter

  /**
   * The schema version is the layout that create produces directly. migrate must lift any older
   * file to this same number, so raising it means appending a new migrate block and changing
   * create to match.
   */
  object Schema : SqlDriver.Schema {
    override val version: Int
      get() = 8

    /**
     * Runs each DDL statement once, with identifier null and parameters 0, so nothing is cached
     * and nothing is bound. CardDb names DeckDb and IntervalDb names IntervalSchemeDb before those
     * parents are created. SQLite checks foreign keys only when rows change, so these forward
     * references are accepted at creation time.
     */
    override fun create(driver: SqlDriver) {
      // Final shape of this table, including newDecksFirst. For upgraded files this column is only
      // added by the version-7 step.
      driver.execute(
        identifier = null,
        sql =
        "CREATE TABLE DeckReviewPreferenceDb (\n" +
          "    id INTEGER PRIMARY KEY,\n" +
          "    deckListId INTEGER,\n" +
          "    deckSortingCriterion TEXT NOT NULL,\n" +
          "    deckSortingDirection TEXT NOT NULL,\n" +
          "    newDecksFirst INTEGER NOT NULL,\n" +
          "    displayOnlyDecksAvailableForExercise INTEGER NOT NULL\n" +
          ")",
        parameters = 0,
      )
      // Seeds rows with ids 0 to 4, each with no deck list, LastTestedAt ascending, newDecksFirst
      // 1 and the display flag 0. An upgraded file ends with the same rows: step 5 inserts them
      // without newDecksFirst, and step 7 copies them with newDecksFirst set to 1.
      driver.execute(
        identifier = null,
        sql =
        "INSERT INTO DeckReviewPreferenceDb\n" +
          "VALUES\n" +
          "    (0, NULL, 'LastTestedAt', 'Asc', 1, 0),\n" +
          "    (1, NULL, 'LastTestedAt', 'Asc', 1, 0),\n" +
          "    (2, NULL, 'LastTestedAt', 'Asc', 1, 0),\n" +
          "    (3, NULL, 'LastTestedAt', 'Asc', 1, 0),\n" +
          "    (4, NULL, 'LastTestedAt', 'Asc', 1, 0)",
        parameters = 0,
      )
      // Same definition as the version-3 step. The text settings are nullable, while every integer
      // flag is NOT NULL and must always be written.
      driver.execute(
        identifier = null,
        sql =
        "CREATE TABLE FileFormatDb (\n" +
          "    id INTEGER PRIMARY KEY,\n" +
          "    name TEXT NOT NULL,\n" +
          "    extension TEXT NOT NULL,\n" +
          "    delimiter TEXT NOT NULL,\n" +
          "    trailingDelimiter INTEGER NOT NULL,\n" +
          "    quoteCharacter TEXT,\n" +
          "    quoteMode TEXT,\n" +
          "    escapeCharacter TEXT,\n" +
          "    nullString TEXT,\n" +
          "    ignoreSurroundingSpaces INTEGER NOT NULL,\n" +
          "    trim INTEGER NOT NULL,\n" +
          "    ignoreEmptyLines INTEGER NOT NULL,\n" +
          "    recordSeparator TEXT,\n" +
          "    commentMarker TEXT,\n" +
          "    skipHeaderRecord INTEGER NOT NULL,\n" +
          "    header TEXT,\n" +
          "    ignoreHeaderCase INTEGER NOT NULL,\n" +
          "    allowDuplicateHeaderNames INTEGER NOT NULL,\n" +
          "    allowMissingColumnNames INTEGER NOT NULL,\n" +
          "    headerComments TEXT,\n" +
          "    autoFlush INTEGER NOT NULL\n" +
          ")",
        parameters = 0,
      )
      // With foreign keys on, deleting a DeckDb row deletes its cards through ON DELETE CASCADE.
      // lastTestedAt is the only nullable column, so an untested card stores NULL there.
      driver.execute(
        identifier = null,
        sql =
        "CREATE TABLE CardDb (\n" +
          "    id INTEGER PRIMARY KEY,\n" +
          "    deckId INTEGER NOT NULL REFERENCES DeckDb ON DELETE CASCADE,\n" +
          "    ordinal INTEGER NOT NULL,\n" +
          "    question TEXT NOT NULL,\n" +
          "    answer TEXT NOT NULL,\n" +
          "    lap INTEGER NOT NULL,\n" +
          "    isLearned INTEGER NOT NULL,\n" +
          "    grade INTEGER NOT NULL,\n" +
          "    lastTestedAt INTEGER\n" +
          ")",
        parameters = 0,
      )
      // isPinned is NOT NULL with no default. Every insert must supply it, and the version-4 step
      // fills it with 0 for existing decks.
      driver.execute(
        identifier = null,
        sql =
        "CREATE TABLE DeckDb (\n" +
          "    id INTEGER PRIMARY KEY,\n" +
          "    name TEXT NOT NULL,\n" +
          "    createdAt INTEGER NOT NULL,\n" +
          "    lastTestedAt INTEGER,\n" +
          "    exercisePreferenceId INTEGER NOT NULL,\n" +
          "    isPinned INTEGER NOT NULL\n" +
          ")",
        parameters = 0,
      )
      // deckIds is a single TEXT column with no REFERENCES clause. Deleting a deck therefore does
      // not change any deck list at the database level.
      driver.execute(
        identifier = null,
        sql =
        "CREATE TABLE DeckListDb (\n" +
          "    id INTEGER PRIMARY KEY,\n" +
          "    name TEXT NOT NULL,\n" +
          "    color INTEGER NOT NULL,\n" +
          "    deckIds TEXT NOT NULL\n" +
          ")",
        parameters = 0,
      )
      // pronunciationId, gradingId and the other ids are plain INTEGER columns without REFERENCES,
      // so no cascade or existence check ties them to their tables. intervalSchemeId is the only
      // nullable one.
      driver.execute(
        identifier = null,
        sql =
        "CREATE TABLE ExercisePreferenceDb (\n" +
          "    id INTEGER PRIMARY KEY,\n" +
          "    name TEXT NOT NULL,\n" +
          "    randomOrder INTEGER NOT NULL,\n" +
          "    pronunciationId INTEGER NOT NULL,\n" +
          "    cardInversion TEXT NOT NULL,\n" +
          "    isQuestionDisplayed INTEGER NOT NULL,\n" +
          "    testingMethod TEXT NOT NULL,\n" +
          "    intervalSchemeId INTEGER,\n" +
          "    gradingId INTEGER NOT NULL,\n" +
          "    timeForAnswer INTEGER NOT NULL,\n" +
          "    pronunciationPlanId INTEGER NOT NULL\n" +
          ")",
        parameters = 0,
      )
      // Added for upgraded files by the version-6 step, which creates it empty.
      driver.execute(
        identifier = null,
        sql =
        "CREATE TABLE GradingDb (\n" +
          "    id INTEGER PRIMARY KEY,\n" +
          "    onFirstCorrectAnswer TEXT NOT NULL,\n" +
          "    onFirstWrongAnswer TEXT NOT NULL,\n" +
          "    askAgain INTEGER NOT NULL,\n" +
          "    onRepeatedCorrectAnswer TEXT NOT NULL,\n" +
          "    onRepeatedWrongAnswer TEXT NOT NULL\n" +
          ")",
        parameters = 0,
      )
      // Child of IntervalSchemeDb: deleting a scheme cascades to its intervals while foreign keys
      // are on.
      driver.execute(
        identifier = null,
        sql =
        "CREATE TABLE IntervalDb (\n" +
          "    id INTEGER PRIMARY KEY,\n" +
          "    intervalSchemeId INTEGER NOT NULL REFERENCES IntervalSchemeDb ON DELETE CASCADE,\n" +
          "    grade INTEGER NOT NULL,\n" +
          "    value TEXT NOT NULL\n" +
          ")",
        parameters = 0,
      )
      // Holds only the id, which serves as the parent key for IntervalDb rows.
      driver.execute(
        identifier = null,
        sql =
        "CREATE TABLE IntervalSchemeDb (\n" +
          "    id INTEGER PRIMARY KEY\n" +
          ")",
        parameters = 0,
      )
      driver.execute(
        identifier = null,
        sql =
        "CREATE TABLE PronunciationDb (\n" +
          "    id INTEGER PRIMARY KEY,\n" +
          "    questionLanguage TEXT,\n" +
          "    questionAutoSpeaking INTEGER NOT NULL,\n" +
          "    answerLanguage TEXT,\n" +
          "    answerAutoSpeaking INTEGER NOT NULL,\n" +
          "    speakTextInBrackets INTEGER NOT NULL\n" +
          ")",
        parameters = 0,
      )
      driver.execute(
        identifier = null,
        sql =
        "CREATE TABLE PronunciationPlanDb (\n" +
          "    id INTEGER PRIMARY KEY,\n" +
          "    pronunciationEvents TEXT NOT NULL\n" +
          ")",
        parameters = 0,
      )
      // The single column is the primary key, so an exercisePreferenceId can appear at most once
      // and a duplicate insert conflicts.
      driver.execute(
        identifier = null,
        sql =
        "CREATE TABLE SharedExercisePreferenceDb (\n" +
          "    exercisePreferenceId INTEGER PRIMARY KEY\n" +
          ")",
        parameters = 0,
      )
      // keyGesture is the text primary key, so each gesture maps to exactly one action, and
      // inserting the same gesture again conflicts.
      driver.execute(
        identifier = null,
        sql =
        "CREATE TABLE KeyGestureMapDb (\n" +
          "    keyGesture TEXT PRIMARY KEY NOT NULL,\n" +
          "    keyGestureAction TEXT NOT NULL\n" +
          ")",
        parameters = 0,
      )
      // An INTEGER PRIMARY KEY aliases the rowid, so each numeric key holds at most one row. value
      // may be NULL.
      driver.execute(
        identifier = null,
        sql =
        "CREATE TABLE KeyValue (\n" +
          "    key INTEGER PRIMARY KEY,\n" +
          "    value TEXT\n" +
          ")",
        parameters = 0,
      )
      // Rows are addressed by a non-null text key, and each key holds one jsonData string.
      driver.execute(
        identifier = null,
        sql =
        "CREATE TABLE SerializableDb (\n" +
          "    key TEXT PRIMARY KEY NOT NULL,\n" +
          "    jsonData TEXT NOT NULL\n" +
          ")",
        parameters = 0,
      )
      driver.execute(
        identifier = null,
        sql =
        "CREATE TABLE TipStateDb (\n" +
          "    id INTEGER PRIMARY KEY,\n" +
          "    needToShow INTEGER NOT NULL,\n" +
          "    lastShowedAt INTEGER\n" +
          ")",
        parameters = 0,
      )
      // Created last, after CardDb exists. It covers lookups by deckId, and within one deck the
      // rows are ordered by ordinal.
      driver.execute(identifier = null, sql = "CREATE INDEX CardDbIndex ON CardDb(deckId, ordinal)",
        parameters = 0)
    }

    /**
     * Each block runs only when oldVersion <= k and newVersion > k, and the blocks are in
     * ascending k. An upgrade therefore applies every step from oldVersion up to newVersion - 1,
     * in order and once each. Example: oldVersion 3 and newVersion 8 run the blocks for k = 3, 4,
     * 5, 6 and 7, while k = 1 and 2 are skipped.
     */
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int,
    ) {
      // Step 1 to 2 creates a one-column table with a single row holding 0. The version-2 step
      // drops it again, so the table survives only in files left at version 2.
      if (oldVersion <= 1 && newVersion > 1) {
        driver.execute(
          identifier = null,
          sql =
          "CREATE TABLE InitialDecksAdderStateDb (\n" +
            "    areInitialDecksAdded INTEGER NOT NULL\n" +
            ")",
          parameters = 0,
        )
        driver.execute(identifier = null, sql = "INSERT INTO InitialDecksAdderStateDb VALUES (0)",
          parameters = 0)
      }

      // Step 2 to 3 rebuilds several tables using the SQLite pattern of creating new_X, copying
      // rows, dropping X and renaming new_X to X. ALTER TABLE cannot change column lists or
      // constraints in place.
      if (oldVersion <= 2 && newVersion > 2) {
        // Foreign keys can only be switched off outside of a transaction
        driver.execute(identifier = null, sql = "COMMIT", parameters = 0)
        // With enforcement on, dropping DeckDb or IntervalSchemeDb performs an implicit delete
        // that would cascade into the CardDb and IntervalDb rows. Switching it off lets those
        // parents be rebuilt without losing children. The step expects migrate to be entered with
        // a transaction open, which the COMMIT above ends.
        driver.execute(identifier = null, sql = "PRAGMA foreign_keys = off", parameters = 0)
        driver.execute(identifier = null, sql = "BEGIN TRANSACTION", parameters = 0)
        // These DROP TABLE statements have no IF EXISTS, so each named table must exist in a
        // version-2 file or the statement fails and the step stops. DeckReviewPreferenceDb is
        // recreated later, in the version-5 step.
        driver.execute(identifier = null, sql = "DROP TABLE DeckReviewPreferenceDb", parameters = 0)
        driver.execute(identifier = null, sql = "DROP TABLE FullscreenPreferenceDb", parameters = 0)
        driver.execute(identifier = null, sql = "DROP TABLE HelpScreenStateDb", parameters = 0)
        driver.execute(identifier = null, sql = "DROP TABLE InitialDecksAdderStateDb", parameters = 0)
        driver.execute(identifier = null, sql = "DROP TABLE CurrentRepetitionSettingDb", parameters = 0)
        driver.execute(identifier = null, sql = "DROP TABLE RepetitionSettingDb", parameters = 0)
        driver.execute(identifier = null, sql = "DROP TABLE SharedIntervalSchemeDb", parameters = 0)
        driver.execute(identifier = null, sql = "DROP TABLE SharedPronunciationDb", parameters = 0)
        driver.execute(identifier = null, sql = "DROP TABLE SharedPronunciationPlanDb", parameters = 0)
        driver.execute(identifier = null, sql = "DROP TABLE SharedRepetitionSettingDb", parameters = 0)
        driver.execute(identifier = null, sql = "DROP TABLE ZennoNoDb", parameters = 0)
        // KeyValue first appears here for upgraded files, with the same definition that create
        // uses.
        driver.execute(
          identifier = null,
          sql =
          "CREATE TABLE KeyValue (\n" +
            "    key INTEGER PRIMARY KEY,\n" +
            "    value TEXT\n" +
            ")",
          parameters = 0,
        )
        // The table was created empty just above, so the row for key 9 cannot collide with an
        // existing one.
        driver.execute(identifier = null, sql = "INSERT INTO KeyValue VALUES (9, 'true')", parameters = 0)
        // The copy below selects columns by position. The old questionAutoSpeak and
        // answerAutoSpeak values land in questionAutoSpeaking and answerAutoSpeaking, which
        // renames them. The old table must have those exact names or the SELECT fails.
        driver.execute(
          identifier = null,
          sql =
          "CREATE TABLE new_PronunciationDb (\n" +
            "    id INTEGER PRIMARY KEY,\n" +
            "    questionLanguage TEXT,\n" +
            "    questionAutoSpeaking INTEGER NOT NULL,\n" +
            "    answerLanguage TEXT,\n" +
            "    answerAutoSpeaking INTEGER NOT NULL,\n" +
            "    speakTextInBrackets INTEGER NOT NULL\n" +
            ")",
          parameters = 0,
        )
        driver.execute(
          identifier = null,
          sql =
          "INSERT INTO new_PronunciationDb\n" +
            "SELECT id,\n" +
            "       questionLanguage,\n" +
            "       questionAutoSpeak,\n" +
            "       answerLanguage,\n" +
            "       answerAutoSpeak,\n" +
            "       speakTextInBrackets\n" +
            "FROM PronunciationDb",
          parameters = 0,
        )
        // The old table is dropped first, because the rename needs the name PronunciationDb to be
        // free.
        driver.execute(identifier = null, sql = "DROP TABLE PronunciationDb", parameters = 0)
        driver.execute(identifier = null,
          sql = "ALTER TABLE new_PronunciationDb RENAME TO PronunciationDb", parameters = 0)
        // Only id and pronunciationEvents are copied, so any other columns of the old
        // PronunciationPlanDb are discarded.
        driver.execute(
          identifier = null,
          sql =
          "CREATE TABLE new_PronunciationPlanDb (\n" +
            "    id INTEGER PRIMARY KEY,\n" +
            "    pronunciationEvents TEXT NOT NULL\n" +
            ")",
          parameters = 0,
        )
        driver.execute(
          identifier = null,
          sql =
          "INSERT INTO new_PronunciationPlanDb SELECT id, pronunciationEvents FROM " +
            "PronunciationPlanDb",
          parameters = 0,
        )
        driver.execute(identifier = null, sql = "DROP TABLE PronunciationPlanDb", parameters = 0)
        driver.execute(identifier = null,
          sql = "ALTER TABLE new_PronunciationPlanDb RENAME TO PronunciationPlanDb", parameters = 0)
        // IntervalSchemeDb is rebuilt before IntervalDb, so the new child's REFERENCES clause
        // resolves to the rebuilt parent under its final name.
        driver.execute(
          identifier = null,
          sql =
          "CREATE TABLE new_IntervalSchemeDb (\n" +
            "    id INTEGER PRIMARY KEY\n" +
            ")",
          parameters = 0,
        )
        driver.execute(
          identifier = null,
          sql = "INSERT INTO new_IntervalSchemeDb SELECT id FROM IntervalSchemeDb",
          parameters = 0,
        )
        driver.execute(identifier = null, sql = "DROP TABLE IntervalSchemeDb", parameters = 0)
        driver.execute(identifier = null,
          sql = "ALTER TABLE new_IntervalSchemeDb RENAME TO IntervalSchemeDb", parameters = 0)
        driver.execute(
          identifier = null,
          sql =
          "CREATE TABLE new_IntervalDb (\n" +
            "    id INTEGER PRIMARY KEY,\n" +
            "    intervalSchemeId INTEGER NOT NULL REFERENCES IntervalSchemeDb ON DELETE CASCADE,\n" +
            "    grade INTEGER NOT NULL,\n" +
            "    value TEXT NOT NULL\n" +
            ")",
          parameters = 0,
        )
        // SELECT * copies by position. The old IntervalDb must have exactly these four columns in
        // this order, or the insert fails on the column count or stores values in the wrong
        // columns.
        driver.execute(
          identifier = null,
          sql = "INSERT INTO new_IntervalDb SELECT * FROM IntervalDb",
          parameters = 0,
        )
        driver.execute(identifier = null, sql = "DROP TABLE IntervalDb", parameters = 0)
        driver.execute(identifier = null, sql = "ALTER TABLE new_IntervalDb RENAME TO IntervalDb",
          parameters = 0)
        // At this version the table has no gradingId and a different column order from create. The
        // version-6 step adds gradingId and moves the columns into the final order.
        driver.execute(
          identifier = null,
          sql =
          "CREATE TABLE new_ExercisePreferenceDb (\n" +
            "    id INTEGER PRIMARY KEY,\n" +
            "    name TEXT NOT NULL,\n" +
            "    randomOrder INTEGER NOT NULL,\n" +
            "    testingMethod TEXT NOT NULL,\n" +
            "    intervalSchemeId INTEGER,\n" +
            "    pronunciationId INTEGER NOT NULL,\n" +
            "    isQuestionDisplayed INTEGER NOT NULL,\n" +
            "    cardInversion TEXT NOT NULL,\n" +
            "    pronunciationPlanId INTEGER NOT NULL,\n" +
            "    timeForAnswer INTEGER NOT NULL\n" +
            ")",
          parameters = 0,
        )
        // This copy is also positional, so the old table must hold exactly these ten columns in
        // this order.
        driver.execute(identifier = null,
          sql = "INSERT INTO new_ExercisePreferenceDb SELECT * FROM ExercisePreferenceDb",
          parameters = 0)
        driver.execute(identifier = null, sql = "DROP TABLE ExercisePreferenceDb", parameters = 0)
        driver.execute(identifier = null,
          sql = "ALTER TABLE new_ExercisePreferenceDb RENAME TO ExercisePreferenceDb",
          parameters = 0)
        // DeckDb without isPinned, which the version-4 step adds.
        driver.execute(
          identifier = null,
          sql =
          "CREATE TABLE new_DeckDb (\n" +
            "    id INTEGER PRIMARY KEY,\n" +
            "    name TEXT NOT NULL,\n" +
            "    createdAt INTEGER NOT NULL,\n" +
            "    lastTestedAt INTEGER,\n" +
            "    exercisePreferenceId INTEGER NOT NULL\n" +
            ")",
          parameters = 0,
        )
        // Positional copy: the old DeckDb must have exactly these five columns in this order.
        driver.execute(identifier = null, sql = "INSERT INTO new_DeckDb SELECT * FROM DeckDb",
          parameters = 0)
        driver.execute(identifier = null, sql = "DROP TABLE DeckDb", parameters = 0)
        driver.execute(identifier = null, sql = "ALTER TABLE new_DeckDb RENAME TO DeckDb",
          parameters = 0)
        // CardDb is rebuilt after DeckDb, so its cascade clause points at the new DeckDb.
        driver.execute(
          identifier = null,
          sql =
          "CREATE TABLE new_CardDb (\n" +
            "    id INTEGER PRIMARY KEY,\n" +
            "    deckId INTEGER NOT NULL REFERENCES DeckDb ON DELETE CASCADE,\n" +
            "    ordinal INTEGER NOT NULL,\n" +
            "    question TEXT NOT NULL,\n" +
            "    answer TEXT NOT NULL,\n" +
            "    lap INTEGER NOT NULL,\n" +
            "    isLearned INTEGER NOT NULL,\n" +
            "    grade INTEGER NOT NULL,\n" +
            "    lastTestedAt INTEGER\n" +
            ")",
          parameters = 0,
        )
        driver.execute(identifier = null, sql = "INSERT INTO new_CardDb SELECT * FROM CardDb",
          parameters = 0)
        // Dropping the old CardDb also drops CardDbIndex, which is why the index is created again
        // after the rename.
        driver.execute(identifier = null, sql = "DROP TABLE CardDb", parameters = 0)
        driver.execute(identifier = null, sql = "ALTER TABLE new_CardDb RENAME TO CardDb",
          parameters = 0)
        driver.execute(identifier = null, sql = "CREATE INDEX CardDbIndex ON CardDb(deckId, ordinal)",
          parameters = 0)
        // Renumbers ordinals within each deck. Every card gets the count of cards in the same deck
        // with a smaller id, which yields 0 to n-1 in id order. Example: a deck holding cards with
        // ids 5, 9 and 12 gets ordinals 0, 1 and 2, and a card alone in its deck gets 0. Earlier
        // ordinal values, along with any gaps or duplicates, are discarded.
        driver.execute(
          identifier = null,
          sql =
          "UPDATE CardDb SET ordinal = (\n" +
            "    SELECT count(*)\n" +
            "    FROM CardDb AS Cdb\n" +
            "    WHERE CardDb.deckId == Cdb.deckId AND CardDb.id > Cdb.id\n" +
            ")",
          parameters = 0,
        )
        // TipStateDb first appears here for upgraded files.
        driver.execute(
          identifier = null,
          sql =
          "CREATE TABLE TipStateDb (\n" +
            "    id INTEGER PRIMARY KEY,\n" +
            "    needToShow INTEGER NOT NULL,\n" +
            "    lastShowedAt INTEGER\n" +
            ")",
          parameters = 0,
        )
        // Commits the rebuild and turns enforcement back on outside a transaction, then opens a
        // new transaction for the later steps and for the caller.
        driver.execute(identifier = null, sql = "COMMIT", parameters = 0)
        driver.execute(identifier = null, sql = "PRAGMA foreign_keys = on", parameters = 0)
        driver.execute(identifier = null, sql = "BEGIN TRANSACTION", parameters = 0)
      }

      // Step 3 to 4 is a pure addition with no existing rows to move, so it needs no foreign-key
      // toggle.
      if (oldVersion <= 3 && newVersion > 3) {
        driver.execute(
          identifier = null,
          sql =
          "CREATE TABLE FileFormatDb (\n" +
            "    id INTEGER PRIMARY KEY,\n" +
            "    name TEXT NOT NULL,\n" +
            "    extension TEXT NOT NULL,\n" +
            "    delimiter TEXT NOT NULL,\n" +
            "    trailingDelimiter INTEGER NOT NULL,\n" +
            "    quoteCharacter TEXT,\n" +
            "    quoteMode TEXT,\n" +
            "    escapeCharacter TEXT,\n" +
            "    nullString TEXT,\n" +
            "    ignoreSurroundingSpaces INTEGER NOT NULL,\n" +
            "    trim INTEGER NOT NULL,\n" +
            "    ignoreEmptyLines INTEGER NOT NULL,\n" +
            "    recordSeparator TEXT,\n" +
            "    commentMarker TEXT,\n" +
            "    skipHeaderRecord INTEGER NOT NULL,\n" +
            "    header TEXT,\n" +
            "    ignoreHeaderCase INTEGER NOT NULL,\n" +
            "    allowDuplicateHeaderNames INTEGER NOT NULL,\n" +
            "    allowMissingColumnNames INTEGER NOT NULL,\n" +
            "    headerComments TEXT,\n" +
            "    autoFlush INTEGER NOT NULL\n" +
            ")",
          parameters = 0,
        )
      }

      // Step 4 to 5 adds isPinned by rebuilding DeckDb. DeckDb is the cascade parent of CardDb, so
      // it uses the same off, rebuild, on sequence as step 2 to keep cards from being deleted when
      // the old table is dropped.
      if (oldVersion <= 4 && newVersion > 4) {
        // Foreign keys can only be switched off outside of a transaction
        driver.execute(identifier = null, sql = "COMMIT", parameters = 0)
        driver.execute(identifier = null, sql = "PRAGMA foreign_keys = off", parameters = 0)
        driver.execute(identifier = null, sql = "BEGIN TRANSACTION", parameters = 0)
        driver.execute(
          identifier = null,
          sql =
          "CREATE TABLE new_DeckDb (\n" +
            "    id INTEGER PRIMARY KEY,\n" +
            "    name TEXT NOT NULL,\n" +
            "    createdAt INTEGER NOT NULL,\n" +
            "    lastTestedAt INTEGER,\n" +
            "    exercisePreferenceId INTEGER NOT NULL,\n" +
            "    isPinned INTEGER NOT NULL\n" +
            ")",
          parameters = 0,
        )
        // The constant 0 fills isPinned, so every existing deck starts unpinned.
        driver.execute(
          identifier = null,
          sql =
          "INSERT INTO new_DeckDb\n" +
            "SELECT id, name, createdAt, lastTestedAt, exercisePreferenceId, 0 FROM DeckDb",
          parameters = 0,
        )
        driver.execute(identifier = null, sql = "DROP TABLE DeckDb", parameters = 0)
        driver.execute(identifier = null, sql = "ALTER TABLE new_DeckDb RENAME TO DeckDb",
          parameters = 0)
        // Restores foreign-key enforcement and reopens a transaction, mirroring the end of step 2.
        driver.execute(identifier = null, sql = "COMMIT", parameters = 0)
        driver.execute(identifier = null, sql = "PRAGMA foreign_keys = on", parameters = 0)
        driver.execute(identifier = null, sql = "BEGIN TRANSACTION", parameters = 0)
      }

      // Step 5 to 6 adds the deck list and review preference tables. The preference table here
      // lacks newDecksFirst, which the version-7 step inserts.
      if (oldVersion <= 5 && newVersion > 5) {
        driver.execute(
          identifier = null,
          sql =
          "CREATE TABLE DeckListDb (\n" +
            "    id INTEGER PRIMARY KEY,\n" +
            "    name TEXT NOT NULL,\n" +
            "    color INTEGER NOT NULL,\n" +
            "    deckIds TEXT NOT NULL\n" +
            ")",
          parameters = 0,
        )
        driver.execute(
          identifier = null,
          sql =
          "CREATE TABLE DeckReviewPreferenceDb (\n" +
            "    id INTEGER PRIMARY KEY,\n" +
            "    deckListId INTEGER,\n" +
            "    deckSortingCriterion TEXT NOT NULL,\n" +
            "    deckSortingDirection TEXT NOT NULL,\n" +
            "    displayOnlyDecksAvailableForExercise INTEGER NOT NULL\n" +
            ")",
          parameters = 0,
        )
        // Inserts the same ids, 0 to 4, and the same values as create, minus newDecksFirst.
        driver.execute(
          identifier = null,
          sql =
          "INSERT INTO DeckReviewPreferenceDb\n" +
            "VALUES\n" +
            "    (0, NULL, 'LastTestedAt', 'Asc', 0),\n" +
            "    (1, NULL, 'LastTestedAt', 'Asc', 0),\n" +
            "    (2, NULL, 'LastTestedAt', 'Asc', 0),\n" +
            "    (3, NULL, 'LastTestedAt', 'Asc', 0),\n" +
            "    (4, NULL, 'LastTestedAt', 'Asc', 0)",
          parameters = 0,
        )
        // Removes these KeyValue rows. A key that is not present simply matches nothing and raises
        // no error.
        driver.execute(identifier = null, sql = "DELETE FROM KeyValue WHERE key IN (8, 10, 11, 12)",
          parameters = 0)
      }

      // Step 6 to 7 creates an empty GradingDb and rebuilds ExercisePreferenceDb in create's
      // column order with gradingId added. No table in this schema declares REFERENCES to
      // ExercisePreferenceDb, and this step runs with no foreign-key toggle.
      if (oldVersion <= 6 && newVersion > 6) {
        driver.execute(
          identifier = null,
          sql =
          "CREATE TABLE GradingDb (\n" +
            "    id INTEGER PRIMARY KEY,\n" +
            "    onFirstCorrectAnswer TEXT NOT NULL,\n" +
            "    onFirstWrongAnswer TEXT NOT NULL,\n" +
            "    askAgain INTEGER NOT NULL,\n" +
            "    onRepeatedCorrectAnswer TEXT NOT NULL,\n" +
            "    onRepeatedWrongAnswer TEXT NOT NULL\n" +
            ")",
          parameters = 0,
        )
        driver.execute(
          identifier = null,
          sql =
          "CREATE TABLE new_ExercisePreferenceDb (\n" +
            "    id INTEGER PRIMARY KEY,\n" +
            "    name TEXT NOT NULL,\n" +
            "    randomOrder INTEGER NOT NULL,\n" +
            "    pronunciationId INTEGER NOT NULL,\n" +
            "    cardInversion TEXT NOT NULL,\n" +
            "    isQuestionDisplayed INTEGER NOT NULL,\n" +
            "    testingMethod TEXT NOT NULL,\n" +
            "    intervalSchemeId INTEGER,\n" +
            "    gradingId INTEGER NOT NULL,\n" +
            "    timeForAnswer INTEGER NOT NULL,\n" +
            "    pronunciationPlanId INTEGER NOT NULL\n" +
            ")",
          parameters = 0,
        )
        // The columns are named explicitly rather than using *, because the order changes between
        // the old and new tables. The constant 0 becomes gradingId for every existing preference.
        driver.execute(
          identifier = null,
          sql =
          "INSERT INTO new_ExercisePreferenceDb\n" +
            "SELECT id,\n" +
            "       name,\n" +
            "       randomOrder,\n" +
            "       pronunciationId,\n" +
            "       cardInversion,\n" +
            "       isQuestionDisplayed,\n" +
            "       testingMethod,\n" +
            "       intervalSchemeId,\n" +
            "       0,\n" +
            "       timeForAnswer,\n" +
            "       pronunciationPlanId\n" +
            "FROM ExercisePreferenceDb",
          parameters = 0,
        )
        // Drops the old table so the rebuilt one can take its name.
        driver.execute(identifier = null, sql = "DROP TABLE ExercisePreferenceDb", parameters = 0)
        driver.execute(identifier = null,
          sql = "ALTER TABLE new_ExercisePreferenceDb RENAME TO ExercisePreferenceDb",
          parameters = 0)
      }

      // Step 7 to 8 inserts newDecksFirst between the sorting direction and the display flag,
      // which again requires a rebuild.
      if (oldVersion <= 7 && newVersion > 7) {
        driver.execute(
          identifier = null,
          sql =
          "CREATE TABLE new_DeckReviewPreferenceDb (\n" +
            "    id INTEGER PRIMARY KEY,\n" +
            "    deckListId INTEGER,\n" +
            "    deckSortingCriterion TEXT NOT NULL,\n" +
            "    deckSortingDirection TEXT NOT NULL,\n" +
            "    newDecksFirst INTEGER NOT NULL,\n" +
            "    displayOnlyDecksAvailableForExercise INTEGER NOT NULL\n" +
            ")",
          parameters = 0,
        )
        // Every existing row gets newDecksFirst 1, matching the rows create seeds, while all other
        // columns are copied by name.
        driver.execute(
          identifier = null,
          sql =
          "INSERT INTO new_DeckReviewPreferenceDb\n" +
            "SELECT id,\n" +
            "       deckListId,\n" +
            "       deckSortingCriterion,\n" +
            "       deckSortingDirection,\n" +
            "       1,\n" +
            "       displayOnlyDecksAvailableForExercise\n" +
            "FROM DeckReviewPreferenceDb",
          parameters = 0,
        )
        // Drops the old table, then renames the new one into its place, finishing the layout of
        // version 8.
        driver.execute(identifier = null, sql = "DROP TABLE DeckReviewPreferenceDb", parameters = 0)
        driver.execute(identifier = null,
          sql = "ALTER TABLE new_DeckReviewPreferenceDb RENAME TO DeckReviewPreferenceDb",
          parameters = 0)
      }
    }
  }
}
