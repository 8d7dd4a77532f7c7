/*
 * Events the help screen posts to its controller; one kind: article selected.
 */
package app.help.screen

import com.sydarex.temly.presentation.screen.helparticle.HelpArticle

sealed class HelpEvent {
    class ArticleSelectedEvent(val helpArticle: HelpArticle) : HelpEvent()
}
