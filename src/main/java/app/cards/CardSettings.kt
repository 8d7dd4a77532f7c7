package app.cards

import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry
import java.util.Locale

/**
 * Pronunciation settings of an exercise preference. A null language means the speaker's default.
 */
class CardSettings(
    override val ownerId: Long,
    questionLanguage: Locale?,
    questionAutoSpeaking: Boolean,
    answerLanguage: Locale?,
    answerAutoSpeaking: Boolean,
    speakTextInBrackets: Boolean,
) : FlowMakerWithRegistry<CardSettings>() {

    val timestamp: Long get() = ownerId

    var questionLanguage by flowOf(questionLanguage)

    var questionAutoSpeaking by flowOf(questionAutoSpeaking)

    var answerLanguage by flowOf(answerLanguage)

    var answerAutoSpeaking by flowOf(answerAutoSpeaking)

    var speakTextInBrackets by flowOf(speakTextInBrackets)

    override fun copy() = CardSettings(
        ownerId,
        questionLanguage,
        questionAutoSpeaking,
        answerLanguage,
        answerAutoSpeaking,
        speakTextInBrackets
    )

    companion object {
        // Id 0 marks the default, as for the other default settings.
        val default: CardSettings by lazy {
            CardSettings(0L, null, false, null, false, false)
        }
    }
}
