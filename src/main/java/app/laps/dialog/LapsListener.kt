package app.laps.dialog

import app.core.base.StartupTask
import app.core.presenter.BaseStore
import app.persistence.shortterm.LapsInPlayerDialogStateProvider
import com.sydarex.temly.domain.schedule.player.PlayerEditor

/**
 * The laps dialog's store. OK (Reset) sets the player's number of laps, Int.MAX_VALUE for
 * "infinitely"; the player reads it at the end of each lap.
 */
class LapsListener(
    private val playerEngine: PlayerEditor,
    private val state: LapsDialogState,
    private val provider: LapsInPlayerDialogStateProvider,
    private val bootstrapper: StartupTask,
) : BaseStore<LapsDialogEvent, Unit>() {

    override fun handleEvent(event: LapsDialogEvent) {
        when (event) {
            is LapsDialogEvent.ConfirmLaps -> state.numberOfLapsInput = event.numberOfLapsInput
            LapsDialogEvent.Dismiss -> state.isInfinitely = false
            LapsDialogEvent.Cancel -> state.isInfinitely = true
            LapsDialogEvent.Reset -> {
                val laps = if (state.isInfinitely) Int.MAX_VALUE else state.numberOfLapsInput.toIntOrNull()
                if (laps != null && laps > 0) {
                    playerEngine.prefs.numberOfLapsInPlayer = laps
                    bootstrapper.execute()
                }
            }
        }
    }

    override fun onActive() {
        provider.setState(state)
    }
}
