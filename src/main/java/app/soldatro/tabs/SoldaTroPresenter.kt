package app.soldatro.tabs

import app.core.base.Action
import app.core.base.HelpNavigator
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.ralretec.BatchCardEditor

/**
 * The deck editor's store: applies the grade the grade dialog sends back to the selected cards.
 */
class SoldaTroPresenter(
    private val screenState: SoldaTroScreenState,
    private val batchCardEditor: BatchCardEditor,
    private val navigator: HelpNavigator,
    private val longTermStateSaver: Action,
    private val screenStateProvider: StateHolder<SoldaTroScreenState>,
) : BaseStore<UiState, Unit>() {

    override fun onActive() {
        longTermStateSaver.execute()
        screenStateProvider.setState(screenState)
    }

    override fun handleEvent(event: UiState) {
        when (event) {
            is UiState.Graded -> {
                batchCardEditor.state.selectedCards.forEach { it.card.grade = event.grade }
                batchCardEditor.reset()
            }
        }
    }
}
