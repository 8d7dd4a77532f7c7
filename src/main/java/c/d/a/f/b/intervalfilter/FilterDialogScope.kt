/*
 * Wires the interval filter dialog. It builds a store from the container's JSON and database,
 * takes the dialog state from the caller or restores it from that store, and gives that one state
 * object to both a presenter and a view model.
 */
package c.d.a.f.b.intervalfilter

import app.client.core.data.shortterm.FilterDataStore
import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import com.sydarex.temly.presentation.screen.lasttested.LastTestedFilterDialogCaller

class FilterDialogScope private constructor(dialogState: FilterDialogState?) {
    private val dataStore = FilterDataStore(
        AppContainer.getInstance().json,
        AppContainer.getInstance().database
    )
    /**
     * Property initializers run in declaration order, so dataStore must stay above this line.
     * selectFilter() also reads this property, so presenter has to stay below it.
     */
    private val dialogState = dialogState ?: dataStore.getState()
    val presenter = FilterDialogPresenter(selectFilter(),
        this.dialogState,
        AppContainer.getInstance().bootstrapper,
        dataStore
    )
    val viewModel = IntervalViewModel(this.dialogState)

    private fun selectFilter() = when (dialogState.caller) {
        LastTestedFilterDialogCaller.CardFilterForAutoplay -> AppContainer.getInstance().globalState.autoplayCardFilter
        LastTestedFilterDialogCaller.CardFilterForExercise -> AppContainer.getInstance().globalState.exerciseCardFilter
    }

    companion object Factory : ScopeHolder<FilterDialogScope>() {
        override fun createScope(): FilterDialogScope {
            return FilterDialogScope(null)
        }

        fun createWithState(dialogState: FilterDialogState): FilterDialogScope {
            return FilterDialogScope(dialogState).also { scope = it }
        }

        override fun onScopeReleased(diScope: FilterDialogScope) {
            diScope.presenter.dispose()
        }
    }
}
