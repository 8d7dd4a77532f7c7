/*
 * Submit carries no data; TextChanged carries new text that replaces the stored name.
 */
package app.ui.renamedeck

sealed class RenameDeckEvent {

    object Submit: RenameDeckEvent()

    class TextChanged (val text: String): RenameDeckEvent()
}
