/*
 * Keeps the dialog's fixed purpose and the name typed so far, which is the only field that events
 * change.
 */
package app.ui.renamedeck

import com.sydarex.temly.domain.architecturecomponents.FlowMaker

class RenameDeckDialogState(
    purpose: RenameDeckPurpose,
    typedDeckName: String = "",
): FlowMaker<RenameDeckDialogState>() {

    val purpose: RenameDeckPurpose by initially(purpose)
    var typedDeckName: String by initially(typedDeckName)
}
