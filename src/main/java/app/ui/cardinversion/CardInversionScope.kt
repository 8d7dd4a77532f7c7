/*
 * Wires the card inversion screen: a state provider over the app container's JSON and database, a
 * state passed in or loaded from that provider, and a screen and view model that share that one
 * state instance. Releasing a scope through Factory disposes its screen.
 */
package app.ui.cardinversion

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.persistence.shortterm.TipStateProvider2 as CardInversionStateProvider
import com.sydarex.temly.presentation.screen.cardinversion.CardInversionViewModel
import soldatro.presets.ScopeRegistry

class CardInversionScope private constructor(initialScreenState: CardInversionState? = null) {

    private val dialog = CardInversionStateProvider(
        AppContainer.getInstance().json,
        AppContainer.getInstance().database,
    )

    /**
     * This must stay below dialog, since properties initialize in declaration order; getState runs
     * only when no state was passed in.
     */
    private val state = initialScreenState ?: dialog.getState()

    val screen = CardInversionScreen(
        ScopeRegistry.requireScope().deckSettings,
        state,
        AppContainer.getInstance().bootstrapper,
        dialog
    )

    val viewModel = CardInversionViewModel(
        ScopeRegistry.requireScope().deckSettings.deckState, state,
    )

    companion object Factory: ScopeHolder<CardInversionScope>() {

        fun create(initialScreenState: CardInversionState) = CardInversionScope(initialScreenState)

        override fun createScope () = CardInversionScope()

        override fun onScopeReleased (diScope: CardInversionScope) {
            diScope.screen.dispose()
        }
    }
}
