package com.sydarex.temly.presentation.screen.ixrirex

import app.cards.Card
import com.sydarex.temly.domain.architecturecomponents.FlowMaker

/**
 * State of the card appearance screen: the example cards and the open text size or text opacity
 * dialog with the value being edited there.
 */
class IxriRexScreenState(
    cards: List<Card>,
    textSizeDialogDestination: TextSizeDialogDestination? = null,
    textSizeDialogText: String = "",
    textOpacityDialogDestination: TextOpacityDialogDestination? = null,
    textOpacity: Float = 0f
) : FlowMaker<IxriRexScreenState>() {
    val cards: List<Card> by initially(cards)
    var textSizeDialogDestination: TextSizeDialogDestination? by initially(textSizeDialogDestination)
    var textSizeDialogText: String by initially(textSizeDialogText)
    var textOpacityDialogDestination: TextOpacityDialogDestination? by initially(textOpacityDialogDestination)
    var textOpacity: Float by initially(textOpacity)

    enum class TextSizeDialogDestination {
        ForQuestion,
        ForAnswer
    }

    enum class TextOpacityDialogDestination {
        ForLightTheme,
        ForDarkTheme
    }
}
