/*
 * Shows a list of found cards and an empty-state text, and sends card clicks and long-clicks on as
 * events. AppServices setup starts when the fragment is built. Once the view exists, onViewCreated
 * waits for the services, keeps their presenter for click events and collects two view-model
 * flows. One flow fills the adapter and the other toggles the empty text. The scroll listener is
 * attached only between onResume and onPause.
 */
package com.sydarex.temly.presentation.screen.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.deck.selection.AppServices
import app.deck.selection.TalteNoAction
import app.deck.selection.TalteNoPresenter
import app.search.results.SearchResultsAdapter

import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_found_cards.*
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class FoundCardsFragment : BaseFragment() {

    /**
     * Stays null until awaitScope returns services, so clicks before then post nothing.
     */
    private var cardsState: TalteNoPresenter? = null
    private lateinit var adapter: SearchResultsAdapter
    lateinit var scrollListener: RecyclerView.OnScrollListener

    init {
        // Starts in the constructor, before any view exists, so awaitScope in onViewCreated can
        // wait on the same setup.
        AppServices.scopeHolder.initializeAsync()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_found_cards, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter with the view; setupAdapter builds a new one on the next
        // onViewCreated.
        cardsRecycler.adapter = null
    }

    override fun onPause() {
        super.onPause()
        cardsRecycler.removeOnScrollListener(scrollListener)
    }

    override fun onResume() {
        super.onResume()
        cardsRecycler.also {
            it.addOnScrollListener(scrollListener)
            // A zero-delta call makes the listener check the current scroll position without
            // waiting for the user to scroll.
            scrollListener.onScrolled(it, 0, 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter()
        scope!!.launch {
            // If no services come back, the coroutine ends and neither flow is observed.
            val services = AppServices.scopeHolder.awaitScope() ?: return@launch
            cardsState = services.presenter
            observeModel(services.homeViewModel)
        }
    }

    private fun setupAdapter() {
        adapter = SearchResultsAdapter(
            { cardsState?.postEvent(TalteNoAction.CardClicked(it)) },
            { cardsState?.postEvent(TalteNoAction.CardLongClicked(it)) }
        )
        cardsRecycler
            .adapter = adapter
    }

    private fun observeModel(model: HomeViewModel) {
        val cardsFlow = model.cardsFlow()
        // This bound reference holds this adapter instance, so later values go to it even if the
        // field is reassigned.
        val itemsProperty = adapter::cards
        scope?.launch {
            // Values arriving after the scope was cancelled are dropped
            cardsFlow.collect { cards ->
                if (isActive) {
                    itemsProperty.set(cards)
                }
            }
        }
        val emptyFlow = model.emptyFlow()
        scope?.launch {
            emptyFlow.collect { isEmpty ->
                if (isActive) {
                    emptyTextView.visibility = if (isEmpty) View.VISIBLE else View.GONE
                }
            }
        }
    }
}
