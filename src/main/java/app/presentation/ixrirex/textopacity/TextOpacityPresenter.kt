/*
 * Keeps the slider's value in screenState.textOpacity until Confirm, which writes it to ixriRex as
 * the light or dark theme opacity, as chosen by the dialog's destination. It then clears the
 * destination. onActive runs longTermStateSaver.
 */
package app.presentation.ixrirex.textopacity

import app.core.base.Action
import app.core.presenter.BaseStore
import app.deck.ixrirex.IxriRex
import com.sydarex.temly.presentation.screen.ixrirex.IxriRexScreenState
import com.sydarex.temly.presentation.screen.ixrirex.IxriRexScreenState.TextOpacityDialogDestination

/**
 * Keeps the opacity chosen on the slider and, on confirm, sets it for the dialog's theme.
 */
class TextOpacityPresenter(
    private val ixriRex: IxriRex,
    private val screenState: IxriRexScreenState,
    private val longTermStateSaver: Action
) : BaseStore<TextOpacityAction, Nothing>() {

    override fun handleEvent(event: TextOpacityAction) {
        when (event) {
            is TextOpacityAction.OpacityChanged -> screenState.textOpacity = event.textOpacity
            TextOpacityAction.Confirm -> {
                when (screenState.textOpacityDialogDestination) {
                    TextOpacityDialogDestination.ForLightTheme -> ixriRex.textOpacityInLightTheme = screenState.textOpacity
                    TextOpacityDialogDestination.ForDarkTheme -> ixriRex.textOpacityInDarkTheme = screenState.textOpacity
                    // With no destination, Confirm writes nothing and skips clearing.
                    null -> return
                }
                screenState.textOpacityDialogDestination = null
            }
        }
    }

    override fun onActive() {
        longTermStateSaver.execute()
    }
}
