/*
 * Wires up the laps dialog. One LapsDialogState, either passed in or loaded from
 * LapsInPlayerDialogStateProvider, is shared by a LapsListener and a LapsInPlayerViewModel. The
 * listener is disposed of when the scope is released.
 */
package app.laps.dialog

import app.persistence.shortterm.LapsInPlayerDialogStateProvider
import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.player.di.PlayerScope
import com.sydarex.temly.presentation.screen.player.view.laps.LapsInPlayerViewModel

class LapsDialogScope private constructor(state: LapsDialogState? = null) {

    companion object Factory: ScopeHolder<LapsDialogScope>(){

        fun create(dialogState: LapsDialogState): LapsDialogScope {
            return LapsDialogScope(dialogState)
        }

        override fun createScope(): LapsDialogScope {
            return LapsDialogScope()
        }

        override fun onScopeReleased(diScope: LapsDialogScope){
            diScope.eventHandler.dispose()
        }
    }

    /**
     * Declared before state because Kotlin initializes properties in order, and the fallback for
     * state reads configuration.
     */
    private val configuration = LapsInPlayerDialogStateProvider(AppContainer.getInstance().json, AppContainer.getInstance().database)
    // Without a given state, the one held by the configuration is used
    private val state = state ?: configuration.getState()
    /**
     * this.state is needed because a bare state here would still mean the nullable constructor
     * parameter.
     */
    val eventHandler = LapsListener(PlayerScope.requireScope().playbackEngine,this.state,configuration, AppContainer.getInstance().bootstrapper)
    val viewModel = LapsInPlayerViewModel(this.state)
}
