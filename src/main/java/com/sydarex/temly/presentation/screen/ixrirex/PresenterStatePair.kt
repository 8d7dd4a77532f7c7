/*
 * Builds, once per scope, everything the card appearance screen and its two dialogs share. That is
 * the app's card appearance from AppContainer, one IxriRexScreenState holding two example cards,
 * and the flows, presenters and dialog models, which all receive that same appearance and state
 * object, so a change made through one is seen by the others. The private constructor leaves
 * creation to scopeHolder: request starts it, and await suspends for the result, which may be
 * null. When the holder releases the scope, the two presenters are disposed.
 */
package com.sydarex.temly.presentation.screen.ixrirex

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.cards.Card
import app.ixrirex.textsizedialog.CardTextSizePresenter
import app.presentation.ixrirex.textopacity.TextOpacityDialogState
import app.presentation.ixrirex.textopacity.TextOpacityPresenter
import com.sydarex.temly.R
import com.sydarex.temly.presentation.screen.ixrirex.textsizedialog.CardTextSizeViewModel
import presentation.ixrirex.settings.IxriRexFlows

/**
 * Scope of the card appearance screen: the app's card appearance, the screen state with its
 * example cards, and the presenters of the text size and text opacity dialogs.
 */
class PresenterStatePair private constructor() {

    val appearance = AppContainer.getInstance().cardAppearance

    /**
     * Initialized before the members below because property initializers run in order, and flows,
     * both presenters and both dialog models each take this state.
     */
    val screenState = IxriRexScreenState(exampleCards())

    internal val flows = IxriRexFlows(appearance, screenState)

    val textSizePresenter = CardTextSizePresenter(appearance, screenState, AppContainer.getInstance().bootstrapper)

    val textSizeModel = CardTextSizeViewModel(appearance, screenState)

    val textOpacityPresenter = TextOpacityPresenter(appearance, screenState, AppContainer.getInstance().bootstrapper)

    val textOpacityState = TextOpacityDialogState(screenState)

    private fun exampleCards(): List<Card> {
        val app = AppContainer.getInstance().app
        return listOf(
            Card(1L, app.getString(R.string.card_appearance_example_question_1), app.getString(R.string.card_appearance_example_answer_1)),
            Card(2L, app.getString(R.string.card_appearance_example_question_2), app.getString(R.string.card_appearance_example_answer_2)),
        )
    }

    companion object {
        val scopeHolder = object : ScopeHolder<PresenterStatePair>() {
            override fun createScope() = PresenterStatePair()

            override fun onScopeReleased(scope: PresenterStatePair) {
                // Only the two presenters get a release call here; the other members are left as
                // they are.
                scope.textSizePresenter.dispose()
                scope.textOpacityPresenter.dispose()
            }
        }

        fun request() = scopeHolder.initializeAsync()

        suspend fun await(): PresenterStatePair? = scopeHolder.awaitScope()
    }
}
