/*
 * Lists the editor's user actions. Singletons stand for commands without parameters, and classes
 * carry the deck list id, name, text or color the action concerns.
 */
package deck.editor.ui

sealed class EditorAction {

    object Reset : EditorAction()
    object Back : EditorAction()
    object Dismiss : EditorAction()
    object Cancel : EditorAction()
    object Create : EditorAction()
    object Confirm : EditorAction()
    object Save : EditorAction()
    class DeckListSelected(val deckListId: Long) : EditorAction()
    class DeckListDeleted(val deckListId: Long) : EditorAction()
    /**
     * Name comes before id here.
     */
    class DeckListRenamed(val name: String, val deckListId: Long) : EditorAction()
    class NameInput(val name: String) : EditorAction()
    class TextInput(val text: String) : EditorAction()
    class ColorSelected(val color: Int) : EditorAction()
}
