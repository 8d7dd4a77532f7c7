/*
 * Runs a card search screen: edits in the search field are posted as query events to a shared
 * screen state, and taps on results go to that same state. The screen's state and view model come
 * from ScreenFactory.scopeHolder. The holder starts its work when the fragment is constructed and
 * is awaited in onViewCreated; after that, view-model flows drive the result list, hint, progress
 * bar, empty text and selection toolbar. While any card is selected, the fragment is in selection
 * mode: the search field is disabled and hidden, a toolbar slides in, the status bar is tinted,
 * and back cancels the selection. Finished selection actions come in as commands and are shown in
 * a snackbar.
 */
package com.sydarex.temly.presentation.screen.search

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.addTextChangeListener
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.dpToPxInt
import com.sydarex.temly.presentation.common.hideSoftInput
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.common.makeStatusBarTransparent
import com.sydarex.temly.presentation.common.mainactivity.MainActivity
import com.sydarex.temly.presentation.common.setStatusBarColorAndFlags
import com.sydarex.temly.presentation.common.showSoftInput
import com.sydarex.temly.presentation.common.showTooltip
import ralretec.EditTextPasteHelper
import app.search.results.ScreenFactory
import app.search.results.SearchEvent
import app.search.results.SearchResultsAdapter
import kotlinx.coroutines.flow.Flow
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch
import kotlin.math.abs

class SearchFragment : BaseFragment() {

    init {
        // This runs at construction, before any view exists, so the scope can already be in
        // progress by the time onViewCreated awaits it.
        ScreenFactory.scopeHolder.initializeAsync()
    }

    /**
     * Mirrors hasSelectedFlow. The back handling, the status bar, the search field and the toolbar
     * updates all read it.
     */
    private var selectionMode = false
    /**
     * True while the spacer is shown with a positive height. Only then does the scroll listener
     * shrink it.
     */
    private var antiJumpingVisible = false
    /**
     * Stays null until the awaited scope arrives, and every postEvent uses a safe call. Input made
     * before that point is dropped, which is why onViewCreated replays the text already in the
     * field.
     */
    private var state: SearchViewState? = null
    /**
     * Kept so that onDestroyView can dismiss a snackbar that is still showing.
     */
    private var snackbar: Snackbar? = null

    private lateinit var adapter: SearchResultsAdapter

    /**
     * Registered in onResume and removed in onPause, so it only intercepts back while the fragment
     * is resumed.
     */
    private val backHandler = MainActivity.BackPressInterceptor { onBackPressed() }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // False only when the list is at its top. The comparison below writes activated only
            // when it actually changes.
            val canScrollUp = recyclerView.canScrollVertically(-1)
            val appBar = requireView().findViewById<LinearLayout>(R.id.appBar)

            if (appBar.isActivated != canScrollUp) {
                appBar.isActivated = canScrollUp
            }

            if (antiJumpingVisible) {
                val antiJumpingView = requireView().findViewById<Space>(R.id.antiJumpingView)
                val params = antiJumpingView.layoutParams

                // Shrinks the spacer by half the scroll distance in either direction, never below
                // zero. From 40 px, dy = -30 gives 40 - 15 = 25, and then dy = 60 gives 25 - 30,
                // clamped to 0. Integer division means a 1 px scroll shrinks nothing.
                params.height = (params.height - abs(dy) / 2).coerceAtLeast(0)
                antiJumpingView.layoutParams = params

                // This reads the requested height, which already reflects the new params before
                // the next layout pass.
                if (params.height <= 0) {
                    // Once hidden, the flag skips this block on later scrolls until
                    // updateAntiJumpingSpace shows the spacer again.
                    antiJumpingView.visibility = View.GONE
                    antiJumpingVisible = false
                }
            }
        }
    }

    /**
     * Returning true tells the interceptor the back press was consumed. Outside selection mode,
     * back falls through to normal handling.
     */
    private fun onBackPressed(): Boolean {
        if (selectionMode) {
            state?.postEvent(SearchEvent.Cancel)
            return true
        }
        return false
    }

    /**
     * Each command's count picks the plural form and is also a format argument. GradeChanged
     * passes the grade before the count, while Moved and Copied pass the deck name after it. Any
     * other command shows nothing.
     */
    private fun showSelectionResult(event: SearchViewState.Command) {
        when (event) {
            is SearchViewState.Command.Inverted -> showSnackbar(
                resources.getQuantityString(
                    R.plurals.snackbar_card_selection_action_completed_invert,
                    event.count,
                    event.count
                )
            )
            is SearchViewState.Command.GradeChanged -> showSnackbar(
                resources.getQuantityString(
                    R.plurals.snackbar_card_selection_action_completed_change_grade,
                    event.count, event.grade, event.count
                )
            )
            is SearchViewState.Command.MarkedLearned -> showSnackbar(
                resources.getQuantityString(
                    R.plurals.snackbar_card_selection_action_completed_mark_as_learned,
                    event.count, event.count
                )
            )
            is SearchViewState.Command.MarkedUnlearned -> showSnackbar(
                resources.getQuantityString(
                    R.plurals.snackbar_card_selection_action_completed_mark_as_unlearned,
                    event.count, event.count
                )
            )
            is SearchViewState.Command.Removed -> showSnackbar(
                resources.getQuantityString(
                    R.plurals.snackbar_card_selection_action_completed_remove,
                    event.count, event.count
                )
            )
            is SearchViewState.Command.Moved -> showSnackbar(
                resources.getQuantityString(
                    R.plurals.snackbar_card_selection_action_completed_move,
                    event.count, event.count, event.deckName
                )
            )
            is SearchViewState.Command.Copied -> showSnackbar(
                resources.getQuantityString(
                    R.plurals.snackbar_card_selection_action_completed_copy,
                    event.count, event.count, event.deckName
                )
            )
            else -> {}
        }
    }

    private fun setupAdapter() {
        // The first lambda handles clicks and the second handles long clicks. Both are only
        // forwarded as events, and both are dropped while state is null.
        adapter = SearchResultsAdapter(
            {
                state?.postEvent(
                    SearchEvent.CardClicked(it)
                )
            },
            {
                state?.postEvent(
                    SearchEvent.CardLongClicked(
                        it
                    )
                )
            }
        )

        requireView().findViewById<RecyclerView>(R.id.cardsRecycler).adapter = adapter
    }

    private fun observeViewModel(viewModel: SearchViewModel) {
        with(viewModel) {

            // A bound reference to the current adapter's cards property, so setupAdapter must run
            // first. onViewCreated guarantees this by calling setupViews before launching.
            val adapterItems = adapter::cards
            observe(cardsFlow) { cards ->
                adapterItems.set(cards)
            }

            // A null value yields the all-cards hint; otherwise the value is formatted into the
            // deck-specific hint.
            observe(searchTextFlow) {
                requireView().findViewById<EditText>(R.id.searchEditText).hint =
                    if (it == null) {
                        getString(R.string.hint_search_in_all_cards)
                    } else {
                        getString(R.string.hint_search_in_specific_deck, it)
                    }
            }

            observe(searchingFlow) { loading ->
                requireView().findViewById<View>(R.id.progressBar).visibility =
                    if (loading) View.VISIBLE
                    else View.INVISIBLE
            }

            // Only on the first show. An empty initial text focuses the field, deferred by post to
            // a later pass of the UI thread. A non-empty text is set instead, which fires the text
            // listener; state has already been assigned by then, so that query reaches it.
            if (isFirstShow) {
                if (initialText.isEmpty()) {
                    requireView().findViewById<EditText>(R.id.searchEditText).post {
                        focusSearchField()
                    }
                } else {
                    requireView().findViewById<EditText>(R.id.searchEditText).setText(initialText)
                }
            }

            observe(noResultsFlow) { visible ->
                requireView().findViewById<View>(R.id.emptyTextView).visibility =
                    if (visible) View.VISIBLE
                    else View.GONE
            }

            // Order matters here. updateAntiJumpingSpace compares the toolbar's current visibility
            // before updateSearchEnabled changes it. Swapped, the toolbar would already be visible
            // on entry and the spacer would never appear.
            observe(hasSelectedFlow) { has ->
                selectionMode = has
                updateAntiJumpingSpace()
                updateStatusBar()
                updateSearchEnabled()
            }

            // The count both picks the plural form and fills the title.
            observe(selectedCountFlow) {
                requireView().findViewById<TextView>(R.id.numberOfSelectedItemsTextView).text =
                    resources.getQuantityString(R.plurals.title_card_selection_toolbar, it, it)
            }

        }
    }


    /**
     * Forwards to the flow.observe extension in scope. The JvmName gives this wrapper its own JVM
     * method name.
     */
    @JvmName("observeFlow")
    private fun <T> observe(flow: Flow<T>, onEach: (T) -> Unit) = flow.observe(onEach)

    private fun focusSearchField() {
        requireView().findViewById<EditText>(R.id.searchEditText).showSoftInput()
    }

    /**
     * Same rule as the scroll listener, applied once. onResume posts it so it runs after layout.
     */
    private fun updateAppBarElevation() {
        requireView().findViewById<LinearLayout>(R.id.appBar)
            .isActivated =
            requireView().findViewById<RecyclerView>(R.id.cardsRecycler).canScrollVertically(-1)
    }

    // When enter selection mode, smoothly change input field to selection button
    // but do not jump other elements
    private fun updateAntiJumpingSpace() {
        val selectionToolbar = requireView().findViewById<LinearLayout>(R.id.selectionToolbar)
        // Entering selection: the toolbar is not yet visible but selectionMode is true. Leaving:
        // the toolbar is still visible but selectionMode is false. In any other combination
        // nothing changes.
        if (selectionToolbar.visibility != View.VISIBLE && selectionMode) {
            val antiJumpingView = requireView().findViewById<Space>(R.id.antiJumpingView)

            antiJumpingView.visibility = View.VISIBLE
            val height =
                requireView().findViewById<LinearLayout>(R.id.appBar).height - dpToPxInt(48)
            val params = antiJumpingView.layoutParams

            params.height = height
            antiJumpingView.layoutParams = params
            antiJumpingVisible = true
        } else if (selectionToolbar.visibility == View.VISIBLE && !selectionMode) {
            // On leaving selection mode the spacer is removed at once instead of shrinking.
            requireView().findViewById<Space>(R.id.antiJumpingView).visibility = View.GONE
            antiJumpingVisible = false
        }
    }

    private fun setSelectionToolbarVisible(visible: Boolean) {
        val selectionToolbar = requireView().findViewById<LinearLayout>(R.id.selectionToolbar)
        // Returns early when the toolbar already matches, so no transition is started for a no-op.
        if ((selectionToolbar.visibility == View.VISIBLE) == visible) {
            return
        }
        // A 200 ms slide from the top, aimed only at the toolbar.
        val transition = Slide(Gravity.TOP)
        transition.duration = 200
        transition.addTarget(selectionToolbar)

        // This must come before the visibility change below so that the change is captured and
        // animated within the app bar.
        TransitionManager.beginDelayedTransition(
            requireView().findViewById<LinearLayout>(R.id.appBar),
            transition
        )
        selectionToolbar.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun setupToolbar() {
        requireView().findViewById<ImageButton>(R.id.backButton).apply {
            setOnClickListener(this@SearchFragment::onBackClicked)
            showTooltip()
        }

        requireView().findViewById<EditText>(R.id.searchEditText)
            .addTextChangeListener { text ->
                state?.postEvent(
                    SearchEvent.QueryChanged(
                        text
                    )
                )
                // The paste/clear button is rebuilt on every edit so that its icon and action
                // follow the text.
                updatePasteClearButton()
            }
    }

    private fun onBackClicked(v: View) {
        // Delegates to the activity's back handling rather than navigating directly.
        activity?.onBackPressed()
    }

    private fun setupSelectionButtons() {
        requireView().findViewById<ImageButton>(R.id.cancelSelectionButton).apply {
            setOnClickListener(this@SearchFragment::onCancelSelectionClicked)
            showTooltip()
        }

        requireView().findViewById<ImageButton>(R.id.selectAllButton).apply {
            setOnClickListener(this@SearchFragment::onSelectAllClicked)
            showTooltip()
        }

        requireView().findViewById<ImageButton>(R.id.moreOptionsButton).apply {
            setOnClickListener(this@SearchFragment::onMoreOptionsClicked)
            showTooltip()
        }
    }

    private fun onCancelSelectionClicked(v: View) {
        state?.postEvent(SearchEvent.Cancel)
    }

    private fun onSelectAllClicked(v: View) {
        state?.postEvent(SearchEvent.SelectAll)
    }

    private fun onMoreOptionsClicked(v: View) {
        // The bottom sheet opens only once state exists; state itself is not passed to it.
        state?.let { CardSelectionOptionsBottomSheet().show(childFragmentManager, "CardSelectionOptionsBottomSheet") }
    }

    private fun setupViews() {
        setupToolbar()
        setupSelectionButtons()
        setupAdapter()
    }

    private fun showSnackbar(text: String) {
        // The duration comes from an integer resource. The action, labelled cancel, posts
        // SearchEvent.Back through onUndoClicked.
        snackbar = Snackbar.make(
            requireView().findViewById<LinearLayout>(R.id.searchRootView),
            text,
            resources.getInteger(R.integer.duration_deck_is_deleted_snackbar)
        ).setAction(R.string.snackbar_action_cancel) { onUndoClicked(it) }.also {
            it.show()
        }
    }

    private fun onUndoClicked(v: View) {
        state?.postEvent(SearchEvent.Back)
    }

    private fun updateSearchEnabled() {
        setSelectionToolbarVisible(selectionMode)
        // While selecting, the field is disabled and its frame hidden, so queries can't change
        // under a selection.
        requireView().findViewById<EditText>(R.id.searchEditText).isEnabled = !selectionMode
        requireView().findViewById<FrameLayout>(R.id.searchFrame).visibility =
            if (selectionMode) View.GONE
            else View.VISIBLE
    }

    private fun updatePasteClearButton() {
        // isEmpty is captured into the click listener. Since the listener is replaced on every
        // text change, the captured value matches the text.
        val isEmpty = requireView().findViewById<EditText>(R.id.searchEditText).text.isEmpty()

        requireView().findViewById<ImageButton>(R.id.pasteClearButton).apply {
            setImageResource(if (isEmpty) R.drawable.ic_content_paste_24 else R.drawable.ic_round_clear_24)
            setOnClickListener { onPasteClearClicked(isEmpty, it) }
            contentDescription = getString(if (isEmpty) R.string.description_paste_button else R.string.description_clear_button)
            showTooltip()
        }
    }

    private fun onPasteClearClicked(isEmpty: Boolean, view: View) {
        // With empty text the button pastes from the clipboard. Otherwise it clears the text,
        // which fires the text listener, posts an empty query and flips the button back to paste.
        if (isEmpty) {
            EditTextPasteHelper.pasteFromClipboard(requireView().findViewById<EditText>(R.id.searchEditText))
            requireView().findViewById<EditText>(R.id.searchEditText).requestFocus()
        } else {
            requireView().findViewById<EditText>(R.id.searchEditText).apply {
                text.clear()
                showSoftInput()
            }
        }
    }

    /**
     * The default reads the field, while onDestroyView passes false to force the transparent bar.
     * Nothing changes while the current destination is deck_chooser.
     */
    private fun updateStatusBar(selectionMode: Boolean = this.selectionMode) {
        if (findNavController().currentDestination?.id == R.id.deck_chooser) {
            return
        }

        if (selectionMode) {
            setStatusBarColorAndFlags(requireActivity(), R.color.selection_toolbar)
        } else {
            makeStatusBarTransparent(requireActivity())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_search, container, false)


    override fun onDestroy() {
        super.onDestroy()
        // The shared scope is cleared only when isRemovingSafely holds; otherwise the holder is
        // left as it is.
        if (isRemovingSafely) {
            ScreenFactory.scopeHolder.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter from the recycler before the view goes away.
        requireView().findViewById<RecyclerView>(R.id.cardsRecycler).adapter = null
        // in deck chooser status bar color should stay colored
        updateStatusBar(false)
        // Dismisses any pending snackbar so its undo action can't post events after the view is
        // gone.
        snackbar?.dismiss()
        snackbar = null
    }

    override fun onPause() {
        super.onPause()
        // The scroll listener and back interceptor are paired with onResume, so both are active
        // only while resumed. The keyboard is hidden on pause.
        requireView().findViewById<RecyclerView>(R.id.cardsRecycler)
            .removeOnScrollListener(scrollListener)
        (activity as MainActivity).removeBackPressInterceptor(backHandler)
        requireView().findViewById<EditText>(R.id.searchEditText).hideSoftInput()
    }

    override fun onResume() {
        super.onResume()
        // Posted so it runs after layout, when canScrollVertically reflects the content.
        requireView().findViewById<LinearLayout>(R.id.appBar).post { updateAppBarElevation() }
        requireView().findViewById<RecyclerView>(R.id.cardsRecycler)
            .addOnScrollListener(scrollListener)
        (activity as MainActivity).addBackPressInterceptor(backHandler)
        // Rebuilds the button from whatever text the field holds at resume.
        updatePasteClearButton()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()

        // Uses the base class's scope. If awaitScope yields null, nothing is wired up and state
        // stays null, so every posted event is dropped.
        scope!!.launch {
            val screen = ScreenFactory.scopeHolder.awaitScope() ?: return@launch
            state = screen.state
            observeViewModel(screen.viewModel)
            // Commands are observed after the view-model flows. Each one becomes at most one
            // snackbar, replacing the stored reference.
            observe(state!!.commands) { event ->
                showSelectionResult(event)
            }
            val et = requireView().findViewById<EditText>(R.id.searchEditText)
            // Replays text already in the field as a query, since changes made while state was
            // null were dropped.
            if (et.text.isNotEmpty()) {
                state!!.postEvent(SearchEvent.QueryChanged(et.text.toString()))
            }
        }
    }

}
