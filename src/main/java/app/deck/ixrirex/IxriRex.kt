/*
 * Holds how card text looks as six settings, each a property delegated to flowOf from
 * FlowMakerWithRegistry, so reads and writes go through that base class. The constructor only
 * seeds those properties, and copy builds a new instance from their current values.
 */
package app.deck.ixrirex

import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry
import com.sydarex.temly.presentation.screen.ixrirex.CardTextAlignment

/**
 * How card text looks: alignment and size of question and answer, and text opacity per theme.
 */
class IxriRex(
    questionTextAlignment: CardTextAlignment,
    questionTextSize: Int,
    answerTextAlignment: CardTextAlignment,
    answerTextSize: Int,
    textOpacityInLightTheme: Float,
    textOpacityInDarkTheme: Float,
) : FlowMakerWithRegistry<IxriRex>() {
    var questionTextAlignment by flowOf(questionTextAlignment)
    var questionTextSize by flowOf(questionTextSize)
    var answerTextAlignment by flowOf(answerTextAlignment)
    var answerTextSize by flowOf(answerTextSize)
    var textOpacityInLightTheme by flowOf(textOpacityInLightTheme)
    var textOpacityInDarkTheme by flowOf(textOpacityInDarkTheme)

    /**
     * Inside this method the names refer to the properties, not the constructor parameters, so a
     * copy carries every change made since construction.
     */
    override fun copy() = IxriRex(
        questionTextAlignment,
        questionTextSize,
        answerTextAlignment,
        answerTextSize,
        textOpacityInLightTheme,
        textOpacityInDarkTheme,
    )

    /**
     * Both alignments default to Center; no default is kept here for text sizes or opacities.
     */
    companion object {
        val defaultQuestionTextAlignment = CardTextAlignment.Center
        val defaultAnswerTextAlignment = CardTextAlignment.Center
    }
}
