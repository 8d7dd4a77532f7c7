/*
 * Receives the testing method screen's actions and writes the chosen method through deckSettings.
 * When active, it runs the long-term saver and hands screenState to its holder so the tip's state
 * is stored.
 */
package app.presentation.testingmethod

import app.core.base.Action
import app.core.base.Navigator
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.deck.settings.DeckSettings
import com.sydarex.temly.domain.entity.TestingMethod

/**
 * Handles the testing method screen: TestingStateOne to TestingStateFour choose the method Off,
 * Manual, Quiz and Entry; TestingStateFive closes the tip.
 */
class FlowSource(
    private val deckSettings: DeckSettings,
    private val screenState: TipFlowState,
    navigator: Navigator,
    private val longTermStateSaver: Action,
    private val screenStateHolder: StateHolder<TipFlowState>,
) : BaseStore<TestingState, Nothing>() {

    override fun onActive() {
        longTermStateSaver.execute()
        screenStateHolder.setState(screenState)
    }

    override fun handleEvent(event: TestingState) {
        when (event) {
            TestingState.TestingStateOne -> deckSettings.setTestingMethod(TestingMethod.Off)
            TestingState.TestingStateTwo -> deckSettings.setTestingMethod(TestingMethod.Manual)
            TestingState.TestingStateThree -> deckSettings.setTestingMethod(TestingMethod.Quiz)
            TestingState.TestingStateFour -> deckSettings.setTestingMethod(TestingMethod.Entry)
            TestingState.TestingStateFive -> screenState.tip = null
            // TestingStateSix is accepted and changes nothing.
            TestingState.TestingStateSix -> Unit
        }
    }

    /**
     * release only disposes the store.
     */
    fun release() = dispose()
}
