/*
 * Exposes the FlashcardDatabase schema and builds a FlashcardDatabase, both as extension functions
 * on the AppDatabase class reference. schema() returns the SqlDriver.Schema a driver uses to
 * create the tables. createDatabase() passes the driver and one column adapter per table type into
 * FlashcardDatabase and returns it as AppDatabase.
 */
package app.card.db

import app.AppDatabase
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
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

/**
 * Called on AppDatabase::class itself, so the schema is available before any database instance
 * exists.
 */
fun KClass<AppDatabase>.schema(): SqlDriver.Schema = FlashcardDatabase.Schema

/**
 * Each adapter converts custom column types for its table, and all are forwarded unchanged, in
 * parameter order, to the FlashcardDatabase constructor.
 */
fun KClass<AppDatabase>.createDatabase(
    driver: SqlDriver,
    CardDbAdapter: CardDb.Adapter,
    DeckDbAdapter: DeckDb.Adapter,
    DeckListDbAdapter: DeckListDb.Adapter,
    DeckReviewPreferenceDbAdapter: DeckReviewPreference.Adapter,
    ExercisePreferenceDbAdapter: ExercisePreference.Adapter,
    FileFormatDbAdapter: FileFormat.Adapter,
    GradingDbAdapter: Grading.Adapter,
    IntervalDbAdapter: Interval.Adapter,
    KeyGestureMapDbAdapter: KeyGestureMap.Adapter,
    PronunciationDbAdapter: PronunciationDb.Adapter,
    PronunciationPlanDbAdapter: PronunciationPlanDb.Adapter,
    TipStateDbAdapter: TipStateDb.Adapter
): AppDatabase = FlashcardDatabase(
    driver,
    CardDbAdapter,
    DeckDbAdapter,
    DeckListDbAdapter,
    DeckReviewPreferenceDbAdapter,
    ExercisePreferenceDbAdapter,
    FileFormatDbAdapter,
    GradingDbAdapter,
    IntervalDbAdapter,
    KeyGestureMapDbAdapter,
    PronunciationDbAdapter,
    PronunciationPlanDbAdapter,
    TipStateDbAdapter
)
