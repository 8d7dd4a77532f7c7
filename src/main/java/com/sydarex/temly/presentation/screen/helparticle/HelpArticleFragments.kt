/*
 * Picks the fragment that shows a help article's content.
 */
package com.sydarex.temly.presentation.screen.helparticle

import androidx.fragment.app.Fragment
import com.sydarex.temly.presentation.screen.helparticle.articlecontent.GradesAndIntervalsHelpArticleFragment
import com.sydarex.temly.presentation.screen.helparticle.articlecontent.TextHelpArticleFragment

/**
 * The fragment that shows the article's content.
 */
fun HelpArticle.createFragment(): Fragment = when (this) {
    // Only this article has its own fragment; every other one shares the text fragment, built with
    // the article in its arguments.
    HelpArticle.GradesAndIntervals -> GradesAndIntervalsHelpArticleFragment()
    else -> TextHelpArticleFragment.create(this)
}
