package app.presentation.testingmethod

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.persistence.shortterm.TipStateProvider
import app.presentation.decksettings.DeckSettingsRegistry
import com.sydarex.temly.presentation.screen.testingmethod.TestingMethodViewModel
import soldatro.presets.ScopeRegistry

class TestingMethodScope private constructor(initialScreenState: TipFlowState?) {
  /**
   * Declared first: initialState and coordinator read it, and Kotlin runs property initializers in
   * declaration order.
   */
  private val store = TipStateProvider(AppContainer.instance.dispatcher, AppContainer.instance.baseComponent)
  // Falls back to the stored state when no initial state is given
  private val initialState = initialScreenState ?: store.state

  val coordinator = FlowSource(
          ScopeRegistry.requireScope().coordinator(),
          DeckSettingsRegistry.requireScope().coordinator(),
          initialState,
          AppContainer.instance.navigator,
          AppContainer.instance.bootstrapper,
          store
  )
  /**
   * Receives the same initialState as coordinator, so both start from one state.
   */
  val viewModel = TestingMethodViewModel(
          ScopeRegistry.requireScope().coordinator().state(),
          initialState
  )

  companion object : ScopeHolder<TestingMethodScope>() {
    fun create(initialScreenState: TipFlowState) = TestingMethodScope(initialScreenState)
    // Passing null makes the scope start from the stored state instead.
    override fun createScope(): TestingMethodScope = TestingMethodScope(null)
    // Releases the coordinator together with the scope.
    override fun onScopeReleased(diScope: TestingMethodScope) {
      diScope.coordinator.release()
    }
  }
}
