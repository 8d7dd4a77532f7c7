/*
 * Holds the dialog's infinite flag and its lap-count text as properties delegated to FlowMaker,
 * seeded from the constructor arguments.
 */
package app.laps.dialog

import com.sydarex.temly.domain.architecturecomponents.FlowMaker

class LapsDialogState(isInfinitely: Boolean, numberOfLapsInput: String): FlowMaker<LapsDialogState>(){
    var isInfinitely: Boolean by initially(isInfinitely)
    var numberOfLapsInput: String by initially(numberOfLapsInput)
}
