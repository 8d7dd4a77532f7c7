package ralretec

/**
 * Field text sent to QuitRalreTecPresenter, which acts on it only while its card is current.
 */
sealed class EditorEvent {

    class TextSubmitted(val text: String) : EditorEvent()

    class TextChanged(val text: String) : EditorEvent()

}
