/*
 * Read-only view over IxriRexScreenState that gives the dialog its destination and opacity,
 * reading the screen state on each access.
 */
package app.presentation.ixrirex.textopacity

import com.sydarex.temly.presentation.screen.ixrirex.IxriRexScreenState

class TextOpacityDialogState(
        val screenState: IxriRexScreenState
) {
    val destination: IxriRexScreenState.TextOpacityDialogDestination?
        get() = screenState.textOpacityDialogDestination

    val opacity: Float
        get() = screenState.textOpacity
}
