/*
 * Builds the dependencies of one help article flow around a single screen state, which
 * ArticleState and the view model share. The state comes from the caller or, when none is given,
 * from the stored provider; releasing the held scope disposes ArticleState.
 */
package app.help.state

import app.persistence.shortterm.HelpArticleScreenStateProvider
import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import com.sydarex.temly.presentation.screen.helparticle.HelpArticleViewModel

class HelpDiScope private constructor(initialState: HelpArticleState? = null) {

    private val dataSource = HelpArticleScreenStateProvider(
        json = AppContainer.getInstance().json,
        database = AppContainer.getInstance().database
    )
    /**
     * A null initialState, as from the no-argument createScope, reads the saved state from
     * dataSource.
     */
    private val screenState = initialState ?: dataSource.getState()
    val scope = ArticleState(
        screenState = screenState,
        imageService = AppContainer.getInstance().bootstrapper,
        dataSource = dataSource
    )
    val viewModel = HelpArticleViewModel(screenState = screenState)
    val content: Content get() = scope

    companion object HelpDiScopeFactory : ScopeHolder<HelpDiScope>() {
        val scopeHolder: ScopeHolder<HelpDiScope> get() = this
        override fun createScope(): HelpDiScope = HelpDiScope()
        override fun onScopeReleased(diScope: HelpDiScope) = diScope.scope.dispose()
        // Starts from a given article and becomes the held scope; the no-argument createScope
        // loads saved state instead.
        fun createScope(initialState: HelpArticleState) = HelpDiScope(initialState = initialState).also { scope = it }
        /**
         * Same as createScope(initialState), including making the result the held scope.
         */
        fun create(initialState: HelpArticleState) = createScope(initialState)
    }
}
