/*
 * Events from the laps dialog; ConfirmLaps carries the typed lap count as unparsed text.
 */
package app.laps.dialog

sealed class LapsDialogEvent {
    object Reset: LapsDialogEvent()
    class ConfirmLaps(val numberOfLapsInput: String): LapsDialogEvent()
    object Dismiss: LapsDialogEvent()
    object Cancel: LapsDialogEvent()
}
