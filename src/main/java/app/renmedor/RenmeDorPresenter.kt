package app.renmedor

import app.core.base.Action
import app.core.base.Navigator
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import com.sydarex.temly.presentation.screen.renmedor.CardsThresholdDialogState

/**
 * Handles the card threshold dialog: Error carries the typed text, Loading is the OK button,
 * which stores the number as the card limit or as the threshold for showing the card filter,
 * as the dialog's purpose says.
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
        }
    }

    fun release() = dispose()
}
