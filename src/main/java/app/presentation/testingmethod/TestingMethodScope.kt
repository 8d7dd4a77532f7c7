/*
 * Assembles the testing-method screen's dependencies: a tip-state store, a flow coordinator and a
 * view model, both fed the same initial state. The companion holder builds scopes without a
 * supplied state and releases the coordinator when a scope is released, while create takes an
 * explicit state instead.
 */
package app.presentation.testingmethod

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.persistence.shortterm.TipStateProvider
import com.sydarex.temly.presentation.screen.testingmethod.TestingMethodViewModel
import soldatro.presets.ScopeRegistry

class TestingMethodScope private constructor(initialScreenState: TipFlowState?) {
  private val store = TipStateProvider(AppContainer.getInstance().json, AppContainer.getInstance().database)
  // Falls back to the stored state when no initial state is given
  private val initialState = initialScreenState ?: store.getState()

  /**
   * Relies on initialState being declared above, since properties initialize in declaration order.
   */
  val coordinator = FlowSource(
          ScopeRegistry.requireScope().deckSettings,
          initialState,
          AppContainer.getInstance().navigator,
          AppContainer.getInstance().bootstrapper,
          store
  )
  val viewModel = TestingMethodViewModel(
          ScopeRegistry.requireScope().deckSettings.deckState,
          initialState
  )

  companion object : ScopeHolder<TestingMethodScope>() {
    fun create(initialScreenState: TipFlowState) = TestingMethodScope(initialScreenState)
    override fun createScope(): TestingMethodScope = TestingMethodScope(null)
    override fun onScopeReleased(diScope: TestingMethodScope) {
      diScope.coordinator.release()
    }
  }
}
