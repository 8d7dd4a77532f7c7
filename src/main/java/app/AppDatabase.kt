/*
 * Declares the SQLDelight database facade that gives callers a generated query object for each
 * table. Because it extends Transacter, a transaction that spans several of these objects is run
 * on the database itself. The members at the bottom add no behavior: each one returns one of the
 * declared properties.
 */
package app

import app.db.DbQueries
import app.db.DeckReviewPreferenceQueries
import app.db.FileFormatQueries
import app.db.KeyGestureMapQueries
import app.db.TipStateQueries
import app.db.ValueQueries
import app.db.model.CardQueries
import app.db.model.DeckListQueries
import app.db.model.DeckQueries
import app.db.model.ExercisePreferenceQueries
import app.db.model.GradingQueries
import app.db.model.IntervalQueries
import app.db.model.IntervalSchemeQueries
import app.db.model.PronunciationDbQueries
import app.db.model.PronunciationPlanQueries
import app.db.model.SharedExercisePreferenceQueries
import com.squareup.sqldelight.Transacter

/**
 * The app's database: one query object per table, all over one driver (see FlashcardDatabase).
 */
interface AppDatabase : Transacter {
  val cardQueries: CardQueries
  val deckQueries: DeckQueries
  val deckListQueries: DeckListQueries
  val deckReviewPreferenceQueries: DeckReviewPreferenceQueries
  val exercisePreferenceQueries: ExercisePreferenceQueries
  val fileFormatQueries: FileFormatQueries
  val gradingQueries: GradingQueries
  val intervalQueries: IntervalQueries
  val intervalSchemeQueries: IntervalSchemeQueries
  val keyGestureMapQueries: KeyGestureMapQueries
  /**
   * Backs valueQueries, settingsQueries and valueQueries(), so all three return this same object.
   */
  val keyValueQueries: ValueQueries
  val pronunciationQueries: PronunciationDbQueries
  val pronunciationPlanQueries: PronunciationPlanQueries
  /**
   * Also returned by dbQueries() under another name.
   */
  val serializableQueries: DbQueries
  val sharedExercisePreferenceQueries: SharedExercisePreferenceQueries
  val tipStateQueries: TipStateQueries

  // Other names callers use for the same query objects.
  val valueQueries: ValueQueries get() = keyValueQueries
  /**
   * GlobalStateLoader reads settings keys, card filter keys included, through this name.
   */
  val settingsQueries: ValueQueries get() = keyValueQueries
  fun valueQueries(): ValueQueries = keyValueQueries
  fun dbQueries(): DbQueries = serializableQueries
  fun fileFormats(): FileFormatQueries = fileFormatQueries
  /**
   * Kotlin allows a function and a property with the same name, so both forms of
   * deckReviewPreferenceQueries return the same object.
   */
  fun deckReviewPreferenceQueries(): DeckReviewPreferenceQueries = deckReviewPreferenceQueries
}
