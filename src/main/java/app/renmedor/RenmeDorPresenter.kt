package app.renmedor

import app.core.base.Action
import app.core.base.Navigator
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import com.sydarex.temly.presentation.screen.renmedor.CardsThresholdDialogState

/**
 * Handles the exercise preferences screen and its card threshold dialog. The screen's mode
 * choices: Opened is no filter, Started opens the dialog for the card limit and Shown the one for
 * the threshold of showing the card filter. Its switches each turn their preference over: Hidden
 * the progress bar, Saved the position label, Cancelled vibrating on a wrong answer, Reset going
 * to the next card after marking one as learned, Idle asking before quitting. In the dialog,
 * Error carries the typed text and Loading is the OK button, which stores the number as the card
 * limit or as the threshold for showing the card filter, as the dialog's purpose says.
 */
class RenmeDorPresenter(
    private val model: RenmeDor,
    private val state: CardsThresholdDialogState,
    private val router: Navigator,
    private val bootstrapper: Action,
    private val thresholdStore: StateHolder<CardsThresholdDialogState>,
) : BaseStore<RenmeDorMessage, Nothing>() {

    /**
     * Long-term changes are written first, then the dialog state is kept for a later restore.
     */
    override fun onActive() {
        bootstrapper.execute()
        thresholdStore.setState(state)
    }

    override fun handleEvent(event: RenmeDorMessage) {
        when (event) {
            is RenmeDorMessage.Error -> state.text = event.text
            RenmeDorMessage.Loading -> {
                // Only a positive number is taken, as the OK button's check says.
                val numberOfCards = state.text.toIntOrNull()?.takeIf { it > 0 } ?: return
                model.cardPrefilterMode = when (state.purpose ?: return) {
                    CardsThresholdDialogState.Purpose.ToChangeCardNumberLimitation ->
                        CardPrefilterMode.LimitCardsTo(numberOfCards)
                    CardsThresholdDialogState.Purpose.ToChangeCardNumberThresholdForShowingFilter ->
                        CardPrefilterMode.ShowFilterWhenCardsMoreThan(numberOfCards)
                }
            }
            RenmeDorMessage.Opened -> model.cardPrefilterMode = CardPrefilterMode.DoNotFilter
            RenmeDorMessage.Started -> openDialog(CardsThresholdDialogState.Purpose.ToChangeCardNumberLimitation)
            RenmeDorMessage.Shown -> openDialog(CardsThresholdDialogState.Purpose.ToChangeCardNumberThresholdForShowingFilter)
            RenmeDorMessage.Hidden -> model.showProgressBar = !model.showProgressBar
            RenmeDorMessage.Saved -> model.showTextOfCardPosition = !model.showTextOfCardPosition
            RenmeDorMessage.Cancelled -> model.vibrateOnWrongAnswer = !model.vibrateOnWrongAnswer
            RenmeDorMessage.Reset -> model.goToNextCardAfterMarkingAsLearned = !model.goToNextCardAfterMarkingAsLearned
            RenmeDorMessage.Idle -> model.askToQuit = !model.askToQuit
        }
    }

    /**
     * The dialog is prefilled with the number of the current mode; its destination is found by
     * the dialog state's class.
     */
    private fun openDialog(purpose: CardsThresholdDialogState.Purpose) {
        state.purpose = purpose
        state.text = when (val mode = model.cardPrefilterMode) {
            CardPrefilterMode.DoNotFilter -> ""
            is CardPrefilterMode.LimitCardsTo -> mode.numberOfCards.toString()
            is CardPrefilterMode.ShowFilterWhenCardsMoreThan -> mode.numberOfCards.toString()
        }
        router.showDialog { state }
    }

    fun release() = dispose()
}
