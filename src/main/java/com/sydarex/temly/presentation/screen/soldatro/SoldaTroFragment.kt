/*
 * Hosts the deck editor. The SessionData scope gives the deck name, which tabs to show and the
 * batch editor whose selection drives the card action buttons. Child pages get scroll listeners as
 * they attach, and those listeners raise or flatten the tab bar. onDestroy clears SoldaTroScope,
 * ScopeRegistry and SessionData when isRemovingSafely holds.
 */
package com.sydarex.temly.presentation.screen.soldatro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.deck.editor.SoldaTroScope
import app.ralretec.BatchCardEditor
import app.soldatro.tabs.DeckPagerAdapter
import app.soldatro.tabs.SessionData
import app.soldatro.tabs.SoldaTroTabs
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.screen.soldatro.deckcontent.DeckContentFragment
import com.sydarex.temly.presentation.screen.soldatro.decksettings.DeckSettingsFragment
import com.sydarex.temly.presentation.screen.talteno.TalteNoScreenState
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import soldatro.presets.ScopeRegistry

/**
 * The deck editor: the deck settings and deck content tabs of the deck in the SessionData scope.
 */
class SoldaTroFragment : BaseFragment() {
    /**
     * Starts the session's setup when the fragment is constructed, ahead of onViewCreated, which
     * waits on SessionData.awaitScope.
     */
    init {
        SessionData.initializeAsync()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_soldatro, container, false)

    /**
     * The listener is registered before super.onCreate, where child pages can be restored and
     * attached, so those restored pages also get a scroll listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The pages scroll under the tabs: the tabs are raised while a page is scrolled down.
        childFragmentManager.addFragmentOnAttachListener { _, fragment ->
            when (fragment) {
                is DeckSettingsFragment -> fragment.scrollListener =
                    NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ -> raiseTabs(scrollY > 0) }
                is DeckContentFragment -> fragment.scrollListener = object : RecyclerView.OnScrollListener() {
                    // canScrollVertically(-1) is true while the list is not at its top, so the
                    // tabs stay raised until it is back at the first row.
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        raiseTabs(recyclerView.canScrollVertically(-1))
                    }
                }
            }
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * 4 dp converted to pixels: at density 2.75 this is 11 px; 0 removes the shadow. Nothing
     * happens while there is no view.
     */
    private fun raiseTabs(isRaised: Boolean) {
        view?.findViewById<TabLayout>(R.id.tabLayout)?.elevation =
            if (isRaised) resources.displayMetrics.density * 4 else 0f
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        scope!!.launch {
            // A null scope leaves the view as inflated, with no adapter or buttons wired.
            val session = SessionData.awaitScope() ?: return@launch
            val screenState = session.screenState
            view.findViewById<TextView>(R.id.deckNameTextView).text = screenState.deck.name
            val viewPager = view.findViewById<ViewPager2>(R.id.viewPager)
            val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)
            viewPager.adapter = DeckPagerAdapter(this@SoldaTroFragment)
            // The pages are fixed: deck settings at 0, deck content at 1.
            TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                tab.setText(if (position == 0) R.string.deck_editor_tab_settings else R.string.deck_editor_tab_cards)
            }.attach()
            // For All, the initial tab is applied only on a fresh start, so a restored page is not
            // overridden, and without animation. OnlyDeckSettings hides the tabs and turns off
            // swiping, so the pager stays on page 0, the settings.
            when (val tabs = screenState.tabs) {
                is SoldaTroTabs.All -> if (savedInstanceState == null) {
                    viewPager.setCurrentItem(if (tabs.initialTab == SoldaTroScreenTab.Settings) 0 else 1, false)
                }
                SoldaTroTabs.OnlyDeckSettings -> {
                    tabLayout.visibility = View.GONE
                    viewPager.isUserInputEnabled = false
                }
            }
            // The grade of the selected cards can be changed while any are selected.
            val changeGradeButton = view.findViewById<Button>(R.id.changeGradeButton)
            changeGradeButton.setOnClickListener { session.dispatcher.openChangeGrade() }
            // So can they be moved or copied to another deck.
            val moveCardsButton = view.findViewById<Button>(R.id.moveCardsButton)
            val copyCardsButton = view.findViewById<Button>(R.id.copyCardsButton)
            moveCardsButton.setOnClickListener { session.dispatcher.transferCards(TalteNoScreenState.Purpose.ToMoveCardsInSoldaTro) }
            copyCardsButton.setOnClickListener { session.dispatcher.transferCards(TalteNoScreenState.Purpose.ToCopyCardsInSoldaTro) }
            // collect suspends for as long as this coroutine runs, so nothing can follow it in
            // this block. The three buttons are shown or hidden together on each change of the
            // selection.
            session.batchCardEditor.state.flowOf(BatchCardEditor.BatchCardEditorState::selectedCards).collect {
                changeGradeButton.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
                moveCardsButton.visibility = changeGradeButton.visibility
                copyCardsButton.visibility = changeGradeButton.visibility
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The editor's scopes end when the editor leaves the back stack.
        if (isRemovingSafely) {
            // All three scopes are cleared, in this order.
            SoldaTroScope.clear()
            ScopeRegistry.clear()
            SessionData.clear()
        }
    }
}
