/*
 * Closed set of actions for the help article flow: choosing, previewing or opening a given
 * article, closing, going back, and moving to the previous or next article.
 */
package app.help.state

import com.sydarex.temly.presentation.screen.helparticle.HelpArticle

sealed class HelpArticleAction {
    class SelectArticle(val helpArticle: HelpArticle) : HelpArticleAction()
    class PreviewArticle(val helpArticle: HelpArticle) : HelpArticleAction()
    class OpenArticle(val helpArticle: HelpArticle) : HelpArticleAction()
    object CloseAction : HelpArticleAction()
    object BackAction : HelpArticleAction()
    object Previous : HelpArticleAction()
    object Next : HelpArticleAction()
}
