/*
 * Declares the queries on stored pronunciation rows: reads return Query objects that run when
 * executed, writes change one column of the row matching id or remove rows, and the Transacter
 * base lets callers group several calls in one transaction.
 */
package app.db.model

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import java.util.Locale

interface PronunciationDbQueries : Transacter {
  fun updateQuestionLanguage(questionLanguage: Locale?, id: Long)

  fun updateAnswerLanguage(answerLanguage: Locale?, id: Long)

  fun updateQuestionAutoSpeaking(questionAutoSpeaking: Boolean, id: Long)

  fun selectPronunciations(): Query<PronunciationDb>

  fun deletePronunciation(id: Long)

  fun selectPronunciationExists(id: Long): Query<Boolean>

  fun deleteAll()

  fun insertPronunciation(pronunciation: PronunciationDb)

  /**
   * Passes each row's six columns to mapper in declared order and yields a Query of whatever
   * mapper builds.
   */
  fun <T : Any> mapPronunciations(
    mapper: (id: Long, questionLanguage: Locale?, questionAutoSpeaking: Boolean, answerLanguage: Locale?, answerAutoSpeaking: Boolean, speakTextInBrackets: Boolean) -> T
  ): Query<T>

  fun updateAnswerAutoSpeaking(answerAutoSpeaking: Boolean, id: Long)

  fun updateSpeakTextInBrackets(speakTextInBrackets: Boolean, id: Long)
}
