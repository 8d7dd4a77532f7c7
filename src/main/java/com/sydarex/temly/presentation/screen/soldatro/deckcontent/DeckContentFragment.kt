/*
 * Shows the deck's cards once two asynchronous steps have both finished: inflating the layout and
 * obtaining the deck editor scope. onViewCreated waits for the scope and stores its view model and
 * card flow, while onViewInflated marks the layout as ready. Both then call setupIfReady, and it
 * proceeds only on the second of those calls. Setup attaches the adapter, collects card lists into
 * it and adds the optional scroll listener; onDestroyView removes that listener and clears the
 * shared state.
 */
package com.sydarex.temly.presentation.screen.soldatro.deckcontent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.deck.editor.CardListFlow
import app.deck.editor.DeckContentAdapter
import app.deck.editor.SoldaTroScope
import app.deck.editor.SoldaTroViewModel
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.inflateAsync

import kotlinx.android.synthetic.main.fragment_deck_content.*
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Child screen of the deck editor.
 * Displays the deck's cards using the view model of the deck editor scope.
 */
class DeckContentFragment : BaseFragment() {

    init {
        // Starting scope creation at construction lets it run alongside inflation; awaitScope in
        // onViewCreated waits for this result.
        SoldaTroScope.initializeAsync()
    }

    private var soldaTro: SoldaTroViewModel? = null
    private lateinit var viewModel: CardListFlow
    private var viewInflated = false
    var scrollListener: RecyclerView.OnScrollListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The enter transition stays held until setupIfReady runs, so the screen does not animate
        // in before the list is attached.
        postponeEnterTransition()
        return inflater.inflateAsync(R.layout.fragment_deck_content, ::onViewInflated)
    }

    override fun onDestroyView() {
        if (viewInflated) {
            scrollListener?.let {
                cardsRecycler.removeOnScrollListener(it)
            }
        }
        super.onDestroyView()
        // Reset after super so a recreated view waits for its own inflation and scope before setup.
        viewInflated = false
        soldaTro = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        scope!!.launch {
            // A null scope ends the coroutine without storing anything or running setup.
            val scope = SoldaTroScope.awaitScope() ?: return@launch
            soldaTro = scope.viewModel
            viewModel = scope.cardListFlow
            setupIfReady()
        }
    }

    private fun onViewInflated() {
        // Inflation is recorded only while the fragment's coroutine scope exists.
        scope?.let {
            viewInflated = true
            setupIfReady()
        }
    }

    // Runs once the view is inflated and the deck editor scope is available.
    private fun setupIfReady() {
        // Each of the two callers fails this check unless the other has already finished.
        if (scope == null || soldaTro == null || !viewInflated) return
        startPostponedEnterTransition()

        val adapter = DeckContentAdapter(soldaTro!!)
        cardsRecycler.adapter = adapter

        val items = viewModel.cardItems

        scope?.launch {
            items.collect { cards ->
                if (isActive) {
                    // Each emitted list replaces the adapter contents, and an empty list shows the
                    // empty text instead.
                    adapter.submitList(cards)
                    emptyTextView.visibility =
                        if (cards.isEmpty()) View.VISIBLE else View.GONE
                }
            }
        }

        // The listener is attached only if it was assigned before setup runs.
        scrollListener?.let {
            cardsRecycler.addOnScrollListener(it)
        }
    }
}
