/*
 * Turns help screen events into navigation: a selected article opens a new article flow seeded
 * with that article.
 */
package app.help.screen

import app.core.base.HelpNavigator
import app.core.presenter.BaseStore
import app.help.state.HelpArticleState
import app.help.state.HelpDiScope
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle

class HelpArticleController(private val navigator: HelpNavigator) : BaseStore<HelpEvent, Nothing>() {

    override val isActive get() = isSelected

    override fun onActive() {
        // nothing to do
    }

    private var isSelected = false

    override fun handleEvent(event: HelpEvent) {
        when (event) {
            is HelpEvent.ArticleSelectedEvent -> navigateTo(event.helpArticle)
        }
    }

    private fun navigateTo(helpArticle: HelpArticle) {
        // The lambda defers creating the article scope until the navigator invokes it, instead of
        // building it here.
        val flowScope = {
            HelpDiScope.createScope(initialState = HelpArticleState(helpArticle))
        }
        navigator.openHelpArticle(flowScope)
    }
}
