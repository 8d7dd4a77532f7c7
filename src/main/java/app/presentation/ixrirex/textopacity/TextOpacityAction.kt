/*
 * Events the opacity dialog posts to its presenter: slider release and confirmation.
 */
package app.presentation.ixrirex.textopacity

sealed class TextOpacityAction {
    class OpacityChanged(
            val textOpacity: Float
    ) : TextOpacityAction()

    object Confirm : TextOpacityAction()
}
