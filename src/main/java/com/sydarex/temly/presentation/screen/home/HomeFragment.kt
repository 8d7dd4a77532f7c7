package com.sydarex.temly.presentation.screen.home

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bootstrap.AppContainer
import app.core.base.BusinessLogicDispatchers
import app.deck.selection.AppServices
import app.settings.deck.DeckSettingsLoader
import com.sydarex.temly.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The start screen: the app title and the decks of the chosen deck list with their stats.
 */
class HomeFragment : Fragment(R.layout.fragment_home) {

    private val deckAdapter = DeckStatsAdapter()

    private var decks: List<HomeViewModel.DeckStats> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateToolbar()
        view.findViewById<RecyclerView>(R.id.decksRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = deckAdapter
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val viewModel = withContext(BusinessLogicDispatchers.dispatcher) { createViewModel() }
            launch {
                viewModel.decks.collect { decks ->
                    this@HomeFragment.decks = decks
                    refreshDeckList()
                }
            }
            launch { observeDeckListTitle(viewModel.deckListTitle, this@HomeFragment) }
            launch { observeProgressBarVisibility(viewModel.isLoading, this@HomeFragment) }
        }
    }

    fun updateToolbar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.app_name)
    }

    fun refreshDeckList() {
        deckAdapter.decks = decks
        requireView().findViewById<TextView>(R.id.emptyTextView).visibility =
            if (decks.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun createViewModel(): HomeViewModel {
        val container = AppContainer.getInstance()
        val deckReviewPreference =
            DeckSettingsLoader(HOME_DECK_REVIEW_PREFERENCE_ID, container.baseComponent, container.dataComponent).getState()
        return HomeViewModel(AppServices.requireScope().homeScreenState, container.dataComponent, deckReviewPreference)
    }

    companion object {
        /**
         * Row 0 of DeckReviewPreferenceDb is the home screen's; the deck chooser uses rows 1 to 4.
         */
        const val HOME_DECK_REVIEW_PREFERENCE_ID = 0L
    }
}
