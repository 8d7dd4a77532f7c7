/*
 * Holds one HelpArticleController built with the app navigator; its companion creates this holder
 * on demand and disposes the controller when the scope is released.
 */
package app.help.screen

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder

class HelpScopeHolder() {

    private val presenterHolder: HelpArticleController = HelpArticleController(AppContainer.getInstance().navigator)
    val presenter: HelpArticleController
        get() = presenterHolder

    companion object HelpScopeFactory : ScopeHolder<HelpScopeHolder>() {
        override fun createScope(): HelpScopeHolder = HelpScopeHolder()
        override fun onScopeReleased(diScope: HelpScopeHolder) = diScope.presenter.dispose()
    }
}
