/*
 * Stored pronunciation row: a key, a language and auto-speaking flag for each of question and
 * answer, and whether bracketed text is spoken.
 */
package app.db.model

import com.squareup.sqldelight.ColumnAdapter
import java.util.Locale

/**
 * Database representation of a pronunciation.
 */
data class PronunciationDb(
    val id: Long,
    val questionLanguage: Locale?,
    val questionAutoSpeaking: Boolean,
    val answerLanguage: Locale?,
    val answerAutoSpeaking: Boolean,
    val speakTextInBrackets: Boolean
) {
    /**
     * Column adapters that store each Locale as a String; the Boolean columns need none.
     */
    class Adapter(
        val questionLanguageAdapter: ColumnAdapter<Locale, String>,
        val answerLanguageAdapter: ColumnAdapter<Locale, String>
    )

    /**
     * trimMargin strips everything up to each pipe, leaving an indented dump with one field per
     * line.
     */
    override fun toString(): String {
        return """
  |PronunciationDb [
  |  id: $id
  |  questionLanguage: $questionLanguage
  |  questionAutoSpeaking: $questionAutoSpeaking
  |  answerLanguage: $answerLanguage
  |  answerAutoSpeaking: $answerAutoSpeaking
  |  speakTextInBrackets: $speakTextInBrackets
  |]
  """.trimMargin()
    }
}
