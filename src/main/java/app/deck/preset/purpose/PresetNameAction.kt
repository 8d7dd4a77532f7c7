package app.deck.preset.purpose

sealed class PresetNameAction {

    /**
     * The id is nullable like Preset.id, while Rename and Delete need a stored id.
     */
    class Select(val id: Long?) : PresetNameAction()

    object Create : PresetNameAction()

    class Rename(val id: Long) : PresetNameAction()

    // Names the deck's own settings, which makes them a shared preset.
    object MakeShared : PresetNameAction()

    class Delete(val id: Long) : PresetNameAction()

    class Typed(val typedName: String) : PresetNameAction()

    object Confirm : PresetNameAction()

    object Cancel : PresetNameAction()

    object Back : PresetNameAction()

    object Dismiss : PresetNameAction()
}
