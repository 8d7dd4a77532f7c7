/*
 * Events posted to the presenter: edited input text and OK confirmation.
 */
package app.ixrirex.textsizedialog

sealed class TextSizeAction {
    class TextEntered(val text: String) : TextSizeAction()
    object ConfirmAction : TextSizeAction()
}
