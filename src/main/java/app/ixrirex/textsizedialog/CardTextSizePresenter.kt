package app.ixrirex.textsizedialog

import app.core.base.Action
import app.core.presenter.BaseStore
import app.deck.ixrirex.IxriRex
import com.sydarex.temly.presentation.screen.ixrirex.IxriRexScreenState
import com.sydarex.temly.presentation.screen.ixrirex.IxriRexScreenState.TextSizeDialogDestination

/**
 * Keeps the typed size and, on confirm, sets it as the question or answer text size.
 */
class CardTextSizePresenter(
    private val ixriRex: IxriRex,
    private val screenState: IxriRexScreenState,
    private val longTermStateSaver: Action
) : BaseStore<TextSizeAction, Nothing>() {

    override fun handleEvent(event: TextSizeAction) {
        when (event) {
            is TextSizeAction.TextEntered -> screenState.textSizeDialogText = event.text
            TextSizeAction.ConfirmAction -> {
                // A text that is no valid size changes nothing.
                val textSize = parseTextSize(screenState.textSizeDialogText) ?: return
                when (screenState.textSizeDialogDestination) {
                    TextSizeDialogDestination.ForQuestion -> ixriRex.questionTextSize = textSize
                    TextSizeDialogDestination.ForAnswer -> ixriRex.answerTextSize = textSize
                    null -> return
                }
                screenState.textSizeDialogDestination = null
            }
        }
    }

    override fun onActive() {
        longTermStateSaver.execute()
    }

    companion object {
        /**
         * A text size is a whole number of sp above zero; anything else gives null.
         */
        fun parseTextSize(text: String): Int? = text.trim().toIntOrNull()?.takeIf { it > 0 }
    }
}
