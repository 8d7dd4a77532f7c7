/*
 * Runs the home screen. onViewCreated wires the toolbar, the deck and deck-list recyclers, the
 * search field and the exercise and autoplay buttons. Then, in a view-lifecycle coroutine, it
 * builds the view model and presenter off the main thread and starts one collector per screen
 * flow. User input becomes TalteNoAction events posted to the presenter, and the presenter's
 * commands come back through showCommand as dialogs and bottom sheets. presenter stays null until
 * createViewModel has run, so earlier clicks are dropped by the safe calls; the collectors,
 * started after it, read it with !!. bindHomeUi rebuilds the toolbar menu for each UI state.
 */
package com.sydarex.temly.presentation.screen.home

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.backup.screen.BackupScope
import androidx.appcompat.app.AlertDialog
import app.bootstrap.AppContainer
import app.cards.IntervalSchedule
import app.changegrade.dialog.ChangeGradeDialogState
import app.changegrade.dialog.ChangeGradeScope
import app.changegrade.dialog.GradeItem
import com.sydarex.temly.presentation.screen.changegrade.ChangeGradeCaller
import app.zennono.settings.ZennoNoScope
import app.renmedor.RenmeDorScope
import deck.editor.ui.DeckListsEditorScope
import com.sydarex.temly.presentation.screen.ixrirex.PresenterStatePair
import com.sydarex.temly.presentation.screen.settings.ThemeHelper
import app.core.base.BusinessLogicDispatchers
import app.deck.selection.AppServices
import app.deck.selection.DeckListAdapter
import app.deck.selection.DeckSelectionState
import app.deck.selection.TalteNoAction
import app.deck.selection.TalteNoPresenter
import app.help.screen.HelpScopeHolder
import app.deck.preset.purpose.describePresetName
import app.home.talteno.ChooseDeckListDialog
import soldatro.noexercise.NoExerciseCardDialog
import com.google.android.material.button.MaterialButton
import com.sydarex.temly.presentation.screen.home.deckoptions.DeckOptionsBottomSheet
import com.sydarex.temly.presentation.screen.home.deckselectionoptions.DeckSelectionOptionsBottomSheet
import app.settings.deck.DeckSettingsLoader
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.dpToPx
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * The start screen: the app title and the decks of the chosen deck list with their stats.
 */
class HomeFragment : Fragment(R.layout.fragment_home) {

    /**
     * Set only by createViewModel, on the business-logic dispatcher. Every click handler reaches
     * it through a safe call, so input before that is ignored.
     */
    private var presenter: TalteNoPresenter? = null

    /**
     * Deck rows forward the clicked deck's id, not its position, as a click or long-click action.
     */
    private val deckAdapter = DeckStatsAdapter(
        { presenter?.postEvent(TalteNoAction.DeckClicked(it)) },
        { presenter?.postEvent(TalteNoAction.DeckLongClicked(it)) },
    )

    private val deckListAdapter = DeckListAdapter { presenter?.postEvent(TalteNoAction.DeckListSelected(it)) }

    /**
     * The last list from the view model, kept so refreshDeckList can reapply it to the adapter and
     * the empty text.
     */
    private var decks: List<HomeViewModel.DeckStats> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateToolbar()
        view.findViewById<RecyclerView>(R.id.decksRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = deckAdapter
        }
        view.findViewById<RecyclerView>(R.id.deckListFilterRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = deckListAdapter
        }
        // The toolbar is raised while found cards are scrolled away from the top.
        (childFragmentManager.findFragmentById(R.id.foundCardsContainer) as FoundCardsFragment).scrollListener =
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // canScrollVertically(-1) is true once the list is scrolled below its top,
                    // giving 4 dp of elevation; back at the top the elevation drops to 0.
                    view.findViewById<Toolbar>(R.id.toolbar).elevation =
                        if (recyclerView.canScrollVertically(-1)) dpToPx(4f) else 0f
                }
            }
        val searchTextListener = HomeSearchTextListener(Ref.BooleanRef(), this)
        view.findViewById<EditText>(R.id.searchEditText).doAfterTextChanged { searchTextListener(it.toString()) }
        // Both buttons only post an action; what follows is up to the presenter's commands.
        view.findViewById<MaterialButton>(R.id.exerciseButton).setOnClickListener { presenter?.postEvent(TalteNoAction.ExerciseButtonClicked) }
        view.findViewById<MaterialButton>(R.id.autoplayButton).setOnClickListener { presenter?.postEvent(TalteNoAction.AutoplayButtonClicked) }
        // The collectors run on the view's lifecycle, so all of them stop when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // createViewModel also sets presenter, and everything below starts only after it
            // returns, which is what the presenter!! calls rely on.
            val viewModel = withContext(BusinessLogicDispatchers.dispatcher) { createViewModel() }
            // Each flow gets its own child coroutine, because a collect suspends until its flow
            // ends and would otherwise hold back the next one.
            launch {
                viewModel.decks.collect { decks ->
                    this@HomeFragment.decks = decks
                    refreshDeckList()
                }
            }
            launch { viewModel.deckLists.collect { deckListAdapter.decks = it } }
            launch { observeDeckListTitle(viewModel.deckListTitle, this@HomeFragment) }
            launch { observeProgressBarVisibility(viewModel.isLoading, this@HomeFragment) }
            launch { observeSearchProgress(viewModel.isSearching, this@HomeFragment) }
            launch { observeHomeUi(presenter!!.homeUiData, this@HomeFragment) }
            // mapNotNull drops the UI states that have no selection state, so this observer only
            // sees states that have one.
            launch { observeDeckState(presenter!!.homeUiData.mapNotNull { it.selectionState }, this@HomeFragment) }
            launch { observeExerciseButtonText(viewModel.selectedCardCount, this@HomeFragment) }
            launch { presenter!!.commands.collect { showCommand(it) } }
            launch {
                // The found-cards container shows while this emits true and hides on false.
                SearchTextNotEmptyFlow(viewModel.searchText).collect { searching ->
                    requireView().findViewById<View>(R.id.foundCardsContainer).visibility =
                        if (searching) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * Resets the title to the app name and sends toolbar menu clicks to openMenuScreen.
     */
    fun updateToolbar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.app_name)
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { openMenuScreen(it.itemId) }
    }

    /**
     * The screens the home menu opens.
     */
    private fun openMenuScreen(itemId: Int): Boolean {
        val navigator = AppContainer.getInstance().navigator
        // Each known id opens its screen or dialog and returns true; any other id returns false,
        // so the click counts as unhandled.
        when (itemId) {
            R.id.cardAppearanceMenuItem -> navigator.openScreen { PresenterStatePair.scopeHolder.requireScope() }
            R.id.walkingModeMenuItem -> navigator.openScreen { ZennoNoScope.requireScope() }
            R.id.renmeDorMenuItem -> navigator.openScreen { RenmeDorScope.requireScope() }
            R.id.deckListsMenuItem -> navigator.openScreen { DeckListsEditorScope.requireScope() }
            // Themes are listed in enum order, so the picked index maps straight back through
            // ThemeHelper.Theme.values().
            R.id.themeMenuItem -> AlertDialog.Builder(requireContext())
                .setTitle(R.string.theme)
                .setItems(ThemeHelper.Theme.values().map { getString(it.stringRes) }.toTypedArray()) { _, which ->
                    ThemeHelper.applyTheme(ThemeHelper.Theme.values()[which], requireContext())
                }
                .show()
            R.id.backupMenuItem -> navigator.openScreen { BackupScope.createScope() }
            R.id.helpMenuItem -> navigator.openHelp { HelpScopeHolder.createScope() }
            else -> return false
        }
        return true
    }

    /**
     * The toolbar title tells what the selection holds.
     */
    fun applyDeckState(state: DeckSelectionState) {
        // Plural resources choose their form by the count, which is also the format argument, so 1
        // and 3 selected items each get their own wording.
        requireView().findViewById<Toolbar>(R.id.toolbar).title = when (state) {
            DeckSelectionState.AllDecksSelected -> getString(R.string.home_all_decks_selected)
            DeckSelectionState.NoDecksSelected -> getString(R.string.home_no_decks_selected)
            is DeckSelectionState.NumberOfSelectedDecks -> resources.getQuantityString(
                R.plurals.title_selection_toolbar_number_of_selected_decks,
                state.numberOfSelectedDecks, state.numberOfSelectedDecks)
            is DeckSelectionState.NumberOfSelectedCards -> resources.getQuantityString(
                R.plurals.home_number_of_selected_cards, state.numberOfSelectedCards, state.numberOfSelectedCards)
        }
    }

    /**
     * The empty text shows only when the cached list has no decks.
     */
    fun refreshDeckList() {
        deckAdapter.decks = decks
        requireView().findViewById<TextView>(R.id.emptyTextView).visibility =
            if (decks.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Runs on the business-logic dispatcher. Besides returning the view model, it stores the
     * presenter from the same services scope.
     */
    private fun createViewModel(): HomeViewModel {
        val services = AppServices.requireScope()
        presenter = services.presenter
        return services.homeViewModel
    }

    /**
     * Each command opens a dialog or bottom sheet in the child fragment manager, without a tag.
     * The preset list is built from command.presets in order, so the picked index names a preset,
     * whose id must be non-null or the !! throws.
     */
    private fun showCommand(command: TalteNoPresenter.Command) {
        when (command) {
            TalteNoPresenter.Command.ShowDeckOptions -> DeckOptionsBottomSheet().show(childFragmentManager, null)
            TalteNoPresenter.Command.ShowChooseDeckList -> ChooseDeckListDialog().show(childFragmentManager, null)
            TalteNoPresenter.Command.ShowNoExerciseCard -> NoExerciseCardDialog().show(childFragmentManager, null)
            is TalteNoPresenter.Command.ShowPresets -> AlertDialog.Builder(requireContext())
                .setTitle(R.string.preset_title)
                .setItems(command.presets.map { it.describePresetName(requireContext()) }.toTypedArray()) { _, which ->
                    presenter?.postEvent(TalteNoAction.SelectPreset(command.presets[which].id!!))
                }
                .show()
        }
    }

    companion object {
        /**
         * Lets code outside the class reach the private presenter; it is null until
         * createViewModel has run.
         */
        fun storeOf(fragment: HomeFragment): TalteNoPresenter? = fragment.presenter

        /**
         * In selection mode the toolbar shows what is selected and offers the selection's options.
         */
        fun bindHomeUi(fragment: HomeFragment, uiData: TalteNoPresenter.HomeUiData) {
            // The buttons are enabled straight from the UI data on every update.
            val view = fragment.requireView()
            view.findViewById<MaterialButton>(R.id.exerciseButton).isEnabled = uiData.isExerciseEnabled
            view.findViewById<MaterialButton>(R.id.autoplayButton).isEnabled = uiData.isAutoplayEnabled
            val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
            // A selection's title comes through DeckStateCollector (applyDeckState).
            if (uiData.selectionState == null) toolbar.title = fragment.getString(R.string.app_name)
            // Cleared on every update, so each branch below builds the whole menu and items don't
            // pile up.
            toolbar.menu.clear()
            // Selection mode offers only the selection options sheet and cancelling.
            if (uiData.isSelectionMode) {
                toolbar.menu.add(R.string.home_selection_options).setOnMenuItemClickListener {
                    DeckSelectionOptionsBottomSheet().show(fragment.childFragmentManager, null)
                    true
                }
                toolbar.menu.add(R.string.home_cancel_selection).setOnMenuItemClickListener {
                    fragment.presenter?.postEvent(TalteNoAction.CancelSelection)
                    true
                }
            } else if (uiData.selectionState is DeckSelectionState.NumberOfSelectedCards) {
                // Found cards are selected: their grade (as the search sheet offers it), moving or
                // copying them to a deck picked in the deck chooser, or leaving the selection.
                toolbar.menu.add(R.string.card_selection_option_change_grade).setOnMenuItemClickListener {
                    // One grade per interval of the default schedule, each with null as its second
                    // value, is handed to the change-grade dialog as called from home search.
                    val gradeItems = IntervalSchedule.default.intervals.map { GradeItem(it.grade, null) }
                    AppContainer.getInstance().navigator.showDialog {
                        ChangeGradeScope.create(ChangeGradeDialogState(gradeItems, ChangeGradeCaller.HomeSearch))
                    }
                    true
                }
                toolbar.menu.add(R.string.card_selection_option_move).setOnMenuItemClickListener {
                    fragment.presenter?.postEvent(TalteNoAction.MoveCards)
                    true
                }
                toolbar.menu.add(R.string.card_selection_option_copy).setOnMenuItemClickListener {
                    fragment.presenter?.postEvent(TalteNoAction.CopyCards)
                    true
                }
                toolbar.menu.add(R.string.home_cancel_selection).setOnMenuItemClickListener {
                    fragment.presenter?.postEvent(TalteNoAction.CancelSelection)
                    true
                }
            } else {
                // Outside any selection the home menu comes back, and its clicks go to the toolbar
                // listener set in updateToolbar.
                toolbar.inflateMenu(R.menu.menu_home)
            }
        }

        /**
         * Row 0 of DeckReviewPreferenceDb is the home screen's; the deck chooser uses rows 1 to 4.
         */
        const val HOME_DECK_REVIEW_PREFERENCE_ID = 0L
    }
}
