/*
 * Pairs an article with whether it is the selected row in a list.
 */
package app.help.state

import com.sydarex.temly.presentation.screen.helparticle.HelpArticle

data class HelpArticleItem(val helpArticle: HelpArticle, val isArticleSelected: Boolean)
