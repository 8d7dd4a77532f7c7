/*
 * Shows a bottom sheet of deck actions whose name, pin state, deck-list indicator and
 * remove-from-list option follow flows from a view model obtained asynchronously. Click listeners
 * are bound as soon as the view exists, but they post through actionHandler, which stays null
 * until the shared scope resolves. Until then a click only dismisses the sheet. Once the scope
 * arrives, observeViewModel starts one coroutine per flow, and each coroutine rewrites its own
 * views on every emission.
 */
package com.sydarex.temly.presentation.screen.home.deckoptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.deck.selection.AppServices
import app.deck.selection.TalteNoAction
import app.deck.selection.TalteNoPresenter
import app.deck.selection.DeckListIcons
import androidx.core.content.ContextCompat
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseBottomSheetDialogFragment
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Bottom sheet of deck actions. Each option posts one TalteNoAction and then dismisses.
 */
class DeckOptionsBottomSheet: BaseBottomSheetDialogFragment() {

    /**
     * Set only when awaitScope returns a non-null scope in onViewCreated; every postEvent call
     * uses a safe call, so taps made before then post nothing.
     */
    private var actionHandler: TalteNoPresenter? = null

    init {
        // Runs in every new instance, including a recreated fragment, before onCreateView and
        // before any view exists.
        AppServices.scopeHolder.initializeAsync()
    }

    /**
     * Called only from the onViewCreated coroutine; here scope is the base class property, not the
     * shadowing local holding AppServices' scope.
     */
    private fun observeViewModel(viewModel: DeckOptionsViewModel) {
        scope!!.launch {
            viewModel.deckListColors.collect { deckListColors ->
                if (isActive) requireView().apply {
                    // A new drawable is built on every emission from the list colours plus the
                    // resolved dialog colour, replacing the previous background.
                    val listDrawable = DeckListIcons.getIconForColors(deckListColors, ContextCompat.getColor(requireContext(), R.color.dialog))
                    findViewById<View>(R.id.deckListIndicator).background = listDrawable
                }
            }
        }
        scope!!.launch {
            // A null name leaves whatever text the view already shows rather than clearing it.
            viewModel.deckName.collect { name ->
                if (isActive) name?.run { requireView().findViewById<TextView>(R.id.deckNameTextView).text = this }
            }
        }
        scope!!.launch {
            viewModel.deckSelected.collect { isPinned ->
                if (isActive) {
                    requireView().findViewById<TextView>(R.id.pinDeckOptionItem).apply {
                        setText(if (isPinned) R.string.deck_option_unpin else R.string.deck_option_pin)
                        // The listener is replaced on each emission, so a tap uses the latest
                        // isPinned: true posts UnpinDeck and false posts PinDeck.
                        setOnClickListener {
                            actionHandler?.postEvent(if (isPinned) TalteNoAction.UnpinDeck else TalteNoAction.PinDeck)
                            dismiss()
                        }
                        // Pinned shows the outline icon and unpinned the round one, both placed at
                        // the start side only.
                        val iconResId = if (isPinned) R.drawable.ic_outline_push_pin_20 else R.drawable.ic_round_push_pin_20
                        setCompoundDrawablesRelativeWithIntrinsicBounds(iconResId, 0, 0, 0)
                    }
                }
            }
        }
        scope!!.launch {
            viewModel.deckNames.collect { deckNames ->
                if (isActive) {
                    requireView().findViewById<View>(R.id.removeFromDeckListDeckOptionItem).apply {
                        // An empty list hides the option. With exactly one name, e.g. a single
                        // entry "Verbs", the label is formatted with that name. With two or more
                        // names the text is left as it was.
                        visibility = if (deckNames.isNotEmpty()) View.VISIBLE else View.GONE
                        if (deckNames.size == 1) requireView().findViewById<TextView>(R.id.removeFromDeckListDeckOptionItem).text =
                            getString(R.string.deck_option_remove_from_deck_list_with_arg, deckNames[0])
                    }
                }
            }
        }
    }

    private fun bindClickListeners() {
        // Bound before the scope is available; every handler below posts one action and dismisses,
        // the same shape as the pin listener.
        with(requireView()) {
            findViewById<TextView>(R.id.startExerciseDeckOptionItem).setOnClickListener { onStartExerciseClick(it) }
            findViewById<TextView>(R.id.autoplayDeckOptionItem).setOnClickListener { onAutoplayClick(it) }
            findViewById<TextView>(R.id.renameDeckOptionItem).setOnClickListener { onRenameClick(it) }
            findViewById<TextView>(R.id.setupDeckOptionItem).setOnClickListener { onSetupClick(it) }
            findViewById<TextView>(R.id.editCardsDeckOptionItem).setOnClickListener { onEditCardsClick(it) }
            findViewById<TextView>(R.id.addToDeckListDeckOptionItem).setOnClickListener { onAddToDeckListClick(it) }
            findViewById<TextView>(R.id.removeFromDeckListDeckOptionItem).setOnClickListener { onRemoveFromDeckListClick(it) }
            findViewById<TextView>(R.id.exportDeckOptionItem).setOnClickListener { onExportClick(it) }
            findViewById<TextView>(R.id.mergeIntoDeckOptionItem).setOnClickListener { onMergeIntoClick(it) }
            findViewById<TextView>(R.id.removeDeckOptionItem).setOnClickListener { onRemoveClick(it) }
        }
    }

    private fun onStartExerciseClick(view: View) {
        actionHandler?.postEvent(TalteNoAction.StartExercise)
        dismiss()
    }

    private fun onAutoplayClick(view: View) {
        actionHandler?.postEvent(TalteNoAction.Autoplay)
        dismiss()
    }

    private fun onRenameClick(view: View) {
        actionHandler?.postEvent(TalteNoAction.Rename)
        dismiss()
    }

    private fun onSetupClick(view: View) {
        actionHandler?.postEvent(TalteNoAction.Setup)
        dismiss()
    }

    private fun onEditCardsClick(view: View) {
        actionHandler?.postEvent(TalteNoAction.EditCards)
        dismiss()
    }

    private fun onAddToDeckListClick(view: View) {
        actionHandler?.postEvent(TalteNoAction.AddToDeckList)
        dismiss()
    }

    private fun onRemoveFromDeckListClick(view: View) {
        actionHandler?.postEvent(TalteNoAction.RemoveFromDeckList)
        dismiss()
    }

    private fun onExportClick(view: View) {
        actionHandler?.postEvent(TalteNoAction.Export)
        dismiss()
    }

    private fun onMergeIntoClick(view: View) {
        actionHandler?.postEvent(TalteNoAction.MergeInto)
        dismiss()
    }

    private fun onRemoveClick(view: View) {
        actionHandler?.postEvent(TalteNoAction.Remove)
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return inflater.inflate(R.layout.bottom_sheet_deck_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindClickListeners()

        // Wire the presenter and view model once the shared scope is available
        scope!!.launch {
            // A null result ends the coroutine, leaving the sheet with its inflated defaults, no
            // observers, and buttons that only dismiss.
            val scope = AppServices.scopeHolder.awaitScope() ?: return@launch
            // Assigned before any collector starts, so listeners created by the first emissions
            // can post.
            actionHandler = scope.presenter
            observeViewModel(scope.viewModel)
        }
    }
}
