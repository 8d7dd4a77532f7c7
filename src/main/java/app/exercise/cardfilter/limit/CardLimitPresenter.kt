package app.exercise.cardfilter.limit

import app.core.base.Action
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.quiz.hint.CardFilter

/**
 * The card limit dialog's store, with the events as the dialog posts them: Confirm picks a limit,
 * Cancel picks no limit, Dismiss (the OK button) writes the choice into the card filter.
 */
class CardLimitPresenter(
    private val cardFilter: CardFilter,
    private val dialogState: CardLimitDialogState,
    private val dialogStateProvider: StateHolder<CardLimitDialogState>,
    private val cardFilterWriter: Action,
) : BaseStore<CardLimitDialogEvent, Nothing>() {

    override fun onActive() {
        dialogStateProvider.setState(dialogState)
    }

    override fun handleEvent(event: CardLimitDialogEvent) {
        when (event) {
            CardLimitDialogEvent.Confirm -> dialogState.isNoLimit = false
            CardLimitDialogEvent.Cancel -> dialogState.isNoLimit = true
            is CardLimitDialogEvent.TextChanged -> dialogState.dialogText = event.text
            CardLimitDialogEvent.Dismiss -> apply()
        }
    }

    // -1 is no limit; a text that is no positive number changes nothing.
    private fun apply() {
        val limit = if (dialogState.isNoLimit) -1 else dialogState.dialogText.toIntOrNull()?.takeIf { it > 0 } ?: return
        cardFilter.limit = limit
        cardFilterWriter.execute()
    }
}
