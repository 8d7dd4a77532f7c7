package app.help.state

import app.core.presenter.BaseStore
import app.persistence.shortterm.HelpArticleScreenStateProvider
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle

/**
 * Store of the help article screen: moves screenState.currentArticle and tells the screen which
 * article to show. After each event the state is saved and the pending changes are written.
 */
class ArticleState(
    private val screenState: HelpArticleState,
    private val imageService: app.core.base.Action,
    private val dataSource: HelpArticleScreenStateProvider,
) : BaseStore<HelpArticleAction, ArticleState.Action>() {

    sealed class Action {
        /**
         * replaceBackStack makes the article the root of the screen's back stack.
         */
        class ShowArticle(val article: HelpArticle, val replaceBackStack: Boolean) : Action()
    }

    fun dispatch(intent: HelpArticleAction) = postEvent(intent)

    override fun handleEvent(event: HelpArticleAction) {
        when (event) {
            is HelpArticleAction.SelectArticle -> screenState.currentArticle = event.helpArticle
            // An article screen reports itself once shown, also when back brings it to the front.
            is HelpArticleAction.PreviewArticle -> screenState.currentArticle = event.helpArticle
            // A table-of-contents jump starts a new back stack; stepping adds to it.
            is HelpArticleAction.OpenArticle -> showArticle(event.helpArticle, replaceBackStack = true)
            HelpArticleAction.Previous -> articleAt(screenState.currentArticle.ordinal - 1)?.let { showArticle(it, false) }
            HelpArticleAction.Next -> articleAt(screenState.currentArticle.ordinal + 1)?.let { showArticle(it, false) }
            // The screen handles back and close itself.
            HelpArticleAction.CloseAction, HelpArticleAction.BackAction -> Unit
        }
    }

    override fun onActive() {
        dataSource.setState(screenState)
        imageService.execute()
    }

    private fun articleAt(ordinal: Int): HelpArticle? = HelpArticle.values().getOrNull(ordinal)

    private fun showArticle(article: HelpArticle, replaceBackStack: Boolean) {
        screenState.currentArticle = article
        sendCommand(Action.ShowArticle(article, replaceBackStack))
    }
}
