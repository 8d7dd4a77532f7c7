/*
 * Handles timer settings events against one shared, mutable screen state and writes the resulting
 * timer length into the deck settings. The time stays a string until saving, finishing or leaving.
 * At that point an enabled timer needs a positive whole number of seconds, and a disabled timer
 * counts as zero. Results the view must act on go out through sendCommand.
 */
package c.d.a.f.b.timersettings

import app.exercise.flow.ExercisePresenter
import app.deck.settings.DeckSettings
import app.core.base.Action
import app.core.base.HelpNavigator
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.help.state.HelpArticleState
import app.help.state.HelpDiScope
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle

class TimerSettingsPresenter(
        private val deckSettings: DeckSettings,
        private val exercise: ExercisePresenter,
        private val screenState: TimerSettingsScreenState,
        private val navigator: HelpNavigator,
        private val longTermStateSaver: Action,
        private val screenStateProvider: StateHolder<TimerSettingsScreenState>
) : BaseStore<TimerSettingsEvent, TimerSettingsPresenter.TimerSettingsAction>() {

    /**
     * One-shot commands for the view: ask before discarding, report a bad time, or close after
     * saving.
     */
    sealed class TimerSettingsAction {
        object ConfirmDiscard : TimerSettingsAction()
        object ShowInvalidTime : TimerSettingsAction()
        object CloseAndSave : TimerSettingsAction()

    }

    override fun onActive() {
        // The long-term saver runs first, then this screen state is handed to the holder.
        longTermStateSaver.execute()
        screenStateProvider.setState(screenState)
    }

    override fun handleEvent(event: TimerSettingsEvent) {
        when (event) {
            TimerSettingsEvent.HelpClicked -> navigator.openScreen { HelpDiScope.create(HelpArticleState(HelpArticle.MotivationalTimer)) }
            TimerSettingsEvent.TipDismissed -> {
                // The tip's own flag is cleared before the reference is dropped, because after
                // that it can no longer be reached.
                screenState.tip?.state?.needToShow = false
                screenState.tip = null
            }
            TimerSettingsEvent.TimerToggled -> {
                screenState.isTimerEnabled = !screenState.isTimerEnabled
                // Turning the timer off writes zero to the deck at once. Turning it on writes
                // nothing until a valid time is confirmed.
                if (!screenState.isTimerEnabled) {
                    deckSettings.setTimerSeconds(0)
                }
            }
            is TimerSettingsEvent.TimeChanged -> {
                screenState.timeInput = event.text
            }
            TimerSettingsEvent.SaveClicked -> {
                val inputSeconds = screenState.timeInput.toIntOrNull()
                // When the timer is disabled, zero is saved whatever the text. When it is enabled,
                // "0", "-5" or "abc" sends ShowInvalidTime and returns before anything is stored
                // or restarted.
                val seconds = if (!screenState.isTimerEnabled) 0 else {
                    if (inputSeconds != null && inputSeconds > 0) inputSeconds else {
                        sendCommand(TimerSettingsAction.ShowInvalidTime)
                        return
                    }
                }
                deckSettings.setTimerSeconds(seconds)
                sendCommand(TimerSettingsAction.CloseAndSave)
                // The session restarts only after the new length is stored and the close command
                // is sent.
                exercise.restartSession()
            }
            TimerSettingsEvent.BackPressed -> {
                // An enabled timer with an invalid input has nothing to compare against
                val currentValidTimer = !screenState.isTimerEnabled || (screenState.timeInput.toIntOrNull() ?: -1) > 0
                if (currentValidTimer) {
                    // The !! cannot fail here, because currentValidTimer already required the text
                    // to parse when the timer is on. For example, with 30 stored, input "45" asks
                    // ConfirmDiscard and input "30" just goes back.
                    val inputSeconds = if (!screenState.isTimerEnabled) 0 else screenState.timeInput.toIntOrNull()!!
                    if (deckSettings.deckState.deck.settings.timeForAnswer !=  inputSeconds) {
                        sendCommand(TimerSettingsAction.ConfirmDiscard)
                    } else {
                        navigator.goBack()
                    }
                } else {
                    navigator.goBack()
                }
            }
            TimerSettingsEvent.DoneClicked -> {
                val inputSeconds = screenState.timeInput.toIntOrNull()
                // Uses the same validation as SaveClicked, but goes back itself, with no close
                // command and no session restart.
                val seconds = if (screenState.isTimerEnabled) {
                    if (inputSeconds != null && inputSeconds > 0) {
                        inputSeconds
                    } else {
                        sendCommand(TimerSettingsAction.ShowInvalidTime)
                        return
                    }
                } else 0
                deckSettings.setTimerSeconds(seconds)
                navigator.goBack()
            }
            TimerSettingsEvent.CancelClicked -> {
                navigator.goBack()
            }
        }
    }
}
