package app.deck.preset.purpose

import com.sydarex.temly.domain.architecturecomponents.FlowMaker

/**
 * State of the preset dialogs of the deck settings: what the dialog is for, the name typed so far
 * and the preset waiting for confirmation of its removal.
 */
class PresetDialogState : FlowMaker<PresetDialogState>() {
    var purpose: DialogPurpose? by initially(null)
    var typedPresetName: String by initially("")
    var idToDelete: Long? by initially(null)
}
