package app.deck.preset.purpose

import app.core.base.Action
import app.core.base.StateHolder
import app.core.presenter.BaseStore

/**
 * The preset choice of the deck settings: selecting, creating, renaming and removing presets
 * through the name and removal dialogs. Subclasses say what each step does to the settings.
 */
abstract class BasePresetStore(
    private val presetDialogState: PresetDialogState,
    private val presetDialogStateProvider: StateHolder<PresetDialogState>,
    private val longTermStateSaver: Action,
) : BaseStore<PresetNameAction, BasePresetStore.Command>() {

    sealed class Command {
        /** A preset may wait for its removal: show the removal dialog while one does. */
        object Refresh : Command()

        class ShowNameDialog(val typedName: String) : Command()

        object CloseDialog : Command()
    }

    abstract fun getPresetName(presetId: Long): String

    abstract fun requestPresetRemoval(presetId: Long)

    abstract fun openHelp()

    abstract fun savePreset()

    abstract fun deletePreset()

    abstract fun selectPreset(presetId: Long?)

    override fun onActive() {
        longTermStateSaver.execute()
        presetDialogStateProvider.setState(presetDialogState)
    }

    override fun handleEvent(event: PresetNameAction) {
        when (event) {
            is PresetNameAction.Select -> selectPreset(event.id)
            PresetNameAction.Create -> openNameDialog(DialogPurpose.CreateNewSharedPreset, "")
            is PresetNameAction.Rename ->
                openNameDialog(DialogPurpose.RenameSharedPreset(event.id), getPresetName(event.id))
            PresetNameAction.MakeShared -> openNameDialog(DialogPurpose.MakeIndividualPresetAsShared, "")
            is PresetNameAction.Delete -> requestPresetRemoval(event.id)
            is PresetNameAction.Typed -> presetDialogState.typedPresetName = event.typedName
            PresetNameAction.Confirm -> {
                // The removal dialog is open while a preset waits for removal.
                if (presetDialogState.idToDelete != null) deletePreset() else savePreset()
                closeDialog()
            }
            PresetNameAction.Cancel,
            PresetNameAction.Back,
            PresetNameAction.Dismiss -> closeDialog()
        }
    }

    private fun openNameDialog(purpose: DialogPurpose, name: String) {
        presetDialogState.purpose = purpose
        presetDialogState.typedPresetName = name
        sendCommand(Command.ShowNameDialog(name))
    }

    private fun closeDialog() {
        presetDialogState.purpose = null
        presetDialogState.idToDelete = null
        sendCommand(Command.CloseDialog)
    }
}
