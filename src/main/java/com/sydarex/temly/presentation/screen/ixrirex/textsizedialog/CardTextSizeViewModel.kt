/*
 * Serves the text size dialog from the shared screen state. It reads which card side is being
 * edited, takes that side's current size from IxriRex to prefill the input, and derives from the
 * typed text whether OK may be pressed.
 */
package com.sydarex.temly.presentation.screen.ixrirex.textsizedialog

import app.deck.ixrirex.IxriRex
import app.ixrirex.textsizedialog.CardTextSizePresenter
import com.sydarex.temly.presentation.screen.ixrirex.IxriRexScreenState
import com.sydarex.temly.presentation.screen.ixrirex.IxriRexScreenState.TextSizeDialogDestination
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class CardTextSizeViewModel(
    private val ixriRex: IxriRex,
    private val screenState: IxriRexScreenState
) {
    /**
     * Null while no text size dialog is open, in which case text is empty.
     */
    val destination: TextSizeDialogDestination?
        get() = screenState.textSizeDialogDestination

    /**
     * The current size of the text the dialog edits, to prefill the input.
     */
    val text: String
        get() = when (destination) {
            TextSizeDialogDestination.ForQuestion -> ixriRex.questionTextSize.toString()
            TextSizeDialogDestination.ForAnswer -> ixriRex.answerTextSize.toString()
            null -> ""
        }

    /**
     * True only when CardTextSizePresenter.parseTextSize accepts the typed text;
     * distinctUntilChanged drops repeats, so collectors see only switches between enabled and
     * disabled.
     */
    val okEnabled: Flow<Boolean> = screenState.flowOf(IxriRexScreenState::textSizeDialogText)
        .map { CardTextSizePresenter.parseTextSize(it) != null }
        .distinctUntilChanged()
}
