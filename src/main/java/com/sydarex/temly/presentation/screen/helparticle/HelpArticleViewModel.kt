package com.sydarex.temly.presentation.screen.helparticle

import app.help.state.HelpArticleItem
import app.help.state.HelpArticleState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * What the help article screen shows, all following screenState.currentArticle.
 */
class HelpArticleViewModel(screenState: HelpArticleState) {

    val currentArticle: Flow<HelpArticle> = screenState.flowOf(HelpArticleState::currentArticle)

    /**
     * Every article in order, the current one marked as selected.
     */
    val tableOfContents: Flow<List<HelpArticleItem>> = currentArticle.map { current ->
        HelpArticle.values().map { HelpArticleItem(it, isArticleSelected = it == current) }
    }

    val previousEnabled: Flow<Boolean> = currentArticle.map { it.ordinal > 0 }.distinctUntilChanged()

    val nextEnabled: Flow<Boolean> =
        currentArticle.map { it.ordinal < HelpArticle.values().lastIndex }.distinctUntilChanged()
}
