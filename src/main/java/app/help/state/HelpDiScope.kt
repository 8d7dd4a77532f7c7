package app.help.state

import app.persistence.shortterm.HelpArticleScreenStateProvider
import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import com.sydarex.temly.presentation.screen.helparticle.HelpArticleViewModel

class HelpDiScope private constructor(initialState: HelpArticleState? = null) {

    private val dataSource = HelpArticleScreenStateProvider(
        dispatcher = AppContainer.instance.dispatcher,
        persistence = AppContainer.instance.baseComponent
    )
    /**
     * A passed initial state wins over the loaded one. The same screenState instance is then
     * shared by scope and viewModel.
     */
    private val screenState = initialState ?: dataSource.loadScreenState()
    val scope = ArticleState(
        screenState = screenState,
        imageService = AppContainer.instance.bootstrapper,
        dataSource = dataSource
    )
    val viewModel = HelpArticleViewModel(screenState = screenState)

    companion object HelpDiScopeFactory : ScopeHolder<HelpDiScope>() {
        override fun createScope(): HelpDiScope = HelpDiScope()
        override fun onScopeReleased(diScope: HelpDiScope) = diScope.scope.dispose()
        // Starts from a given article; the no-argument createScope loads saved state instead.
        fun createScope(initialState: HelpArticleState) = HelpDiScope(initialState = initialState)
    }
}
