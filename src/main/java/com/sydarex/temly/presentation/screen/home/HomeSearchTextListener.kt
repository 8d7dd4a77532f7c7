/*
 * Forwards each search text change to the home fragment's store as a SearchTextChanged event,
 * unless a shared flag skips it; invoke lets the listener serve as a (String) -> Unit callback.
 */
package com.sydarex.temly.presentation.screen.home

import app.core.presenter.BaseStore
import app.deck.selection.TalteNoAction
import kotlin.jvm.internal.Ref

class HomeSearchTextListener(
    private val suppressed: Ref.BooleanRef,
    private val fragment: HomeFragment,
) : Function1<String, Unit> {
    fun onSearchTextChanged(newText: String) {
        // A set flag swallows a single change and is cleared.
        if (suppressed.element) {
            suppressed.element = false
            return
        }

        // storeOf may return null; the safe call then posts nothing and the change is dropped.
        val store: BaseStore<TalteNoAction, *>? = HomeFragment.storeOf(fragment)
        store?.postEvent(
            TalteNoAction.SearchTextChanged(newText),
        )
    }

    override fun invoke(
        p1: String,
    ) {
        onSearchTextChanged(p1)
    }
}
