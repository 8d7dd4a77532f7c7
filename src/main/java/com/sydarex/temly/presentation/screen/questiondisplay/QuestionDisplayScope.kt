/*
 * Builds the question display screen's presenter and view model around one
 * QuestionDisplayScreenState, taken from the caller or else read from the provider. Its Factory is
 * the ScopeHolder the fragment uses. create makes a scope with a given state, and releasing a
 * scope disposes its presenter.
 */
package com.sydarex.temly.presentation.screen.questiondisplay

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.persistence.shortterm.QuestionDisplayScreenStateProvider
import soldatro.presets.ScopeRegistry

class QuestionDisplayScope private constructor(initialScreenState: QuestionDisplayScreenState? = null) {

    private val provider = QuestionDisplayScreenStateProvider(
        AppContainer.getInstance().json,
        AppContainer.getInstance().database,
    )

    /**
     * A given state wins; otherwise the provider's saved state is used.
     */
    private val screenState = initialScreenState ?: provider.getState()

    val presenter = QuestionDisplayPresenter(
        ScopeRegistry.requireScope().deckSettings,
        screenState,
        AppContainer.getInstance().bootstrapper,
        provider,
    )

    val viewModel = QuestionDisplayViewModel(ScopeRegistry.requireScope().deckSettings.deckState, screenState)

    companion object Factory : ScopeHolder<QuestionDisplayScope>() {
        fun create(initialScreenState: QuestionDisplayScreenState) = QuestionDisplayScope(initialScreenState)

        override fun createScope() = QuestionDisplayScope()

        override fun onScopeReleased(scope: QuestionDisplayScope) {
            scope.presenter.dispose()
        }
    }
}
