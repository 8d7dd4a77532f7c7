/*
 * Turns one IxriRex value into separate flows for the text alignment and size of the question and
 * answer, plus one flow for both opacities. The screen can collect them and pass each value to the
 * matching adapter setter, while cards come from the screen state.
 */
package presentation.ixrirex.settings

import app.cards.Card
import app.deck.ixrirex.IxriRex as CardAppearance
import com.sydarex.temly.presentation.screen.ixrirex.IxriRexScreenState
import com.sydarex.temly.presentation.screen.ixrirex.CardTextAlignment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

internal class IxriRexFlows(
    ixriRex: CardAppearance,
    private val screenState: IxriRexScreenState
) {

    val questionAlignmentFlow: Flow<CardTextAlignment> = ixriRex.observe(
        CardAppearance::questionTextAlignment
    )

    val questionTextSizeFlow: Flow<Int> = ixriRex.observe(CardAppearance::questionTextSize)

    val answerAlignmentFlow: Flow<CardTextAlignment> = ixriRex.observe(
        CardAppearance::answerTextAlignment
    )

    val answerTextSizeFlow: Flow<Int> = ixriRex.observe(CardAppearance::answerTextSize)

    // Emits the appearance again whenever either text opacity changes.
    val ixriRexFlow: Flow<CardAppearance> = combine(
        ixriRex.observe(CardAppearance::textOpacityInLightTheme),
        ixriRex.observe(CardAppearance::textOpacityInDarkTheme)
    ) { _, _ -> ixriRex }

    /**
     * Reads screenState on every access, so it always returns the state's current list.
     */
    val cards: List<Card>
        get() = screenState.cards

}
