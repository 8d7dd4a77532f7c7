package com.sydarex.temly.presentation.screen.home.deckselectionoptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.deck.selection.AppServices
import app.deck.selection.TalteNoAction
import app.deck.selection.TalteNoPresenter
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseBottomSheetDialogFragment
import kotlinx.android.synthetic.main.bottom_sheet_deck_selection_options.*
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Bottom sheet with actions for the selected decks: Pin / Unpin / Add to
 * deck list / Remove from deck list / Set preset / Export / Merge into /
 * Remove. It also shows the number of selected decks.
 *
 * State is read from [DeckSelectionOptionsViewModel] and user intents are
 * dispatched into [TalteNoPresenter.postEvent]. Action visibility (Pin /
 * Unpin, Remove from deck list) is driven by model flags.
 */
class DeckSelectionOptionsBottomSheet : BaseBottomSheetDialogFragment() {

    /**
     * Stays null until the app services resolve, or for good if they resolve to null, so every
     * click handler must accept a missing presenter.
     */
    private var presenter: TalteNoPresenter? = null

    init {
        // Starts initializing the app services as soon as the fragment is created.
        AppServices.scopeHolder.initializeAsync()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_deck_selection_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached before the services are ready; a tap in that window posts nothing
        // but still dismisses the sheet.
        setupClickListeners()

        // Waits for the app services, then keeps the presenter for the
        // click handlers and observes the view model.
        scope!!.launch {
            // A null scope ends setup here: the presenter stays null and no model state is
            // observed.
            val services = AppServices.scopeHolder.awaitScope() ?: return@launch
            presenter = services.talteNoPresenter
            observeModel(services.deckSelectionOptionsViewModel)
        }
    }

    /**
     * Each flow gets its own coroutine because collect suspends until its flow completes, so
     * sharing one coroutine would block every later flow.
     */
    private fun observeModel(model: DeckSelectionOptionsViewModel) {
        scope!!.launch {
            // The count both selects the plural form and fills the format argument, so a count of
            // 1 picks the singular string, shown as "1".
            model.selectedDeckCount.collect { count ->
                if (isActive) numberOfSelectedDecksTextView.text =
                    resources.getQuantityString(
                        R.plurals.title_selection_toolbar_number_of_selected_decks,
                        count,
                        count,
                    )
            }
        }
        scope!!.launch {
            model.hasUnselectedDeck.collect { hasUnselected ->
                if (isActive) pinDeckSelectionOptionItem.visibility =
                    if (hasUnselected) View.VISIBLE else View.GONE
            }
        }
        // The unpin item's visibility follows hasSelectedDeck (a selected deck is pinned), not the
        // flag used for the pin item.
        scope!!.launch {
            model.hasSelectedDeck.collect { hasUnselected ->
                if (isActive) unpinDeckSelectionOptionItem.visibility =
                    if (hasUnselected) View.VISIBLE else View.GONE
            }
        }
        scope!!.launch {
            model.selectedDeckNames.collect { names ->
                if (isActive) {
                    removeFromDeckListDeckSelectionOptionItem.visibility =
                        if (names.isNotEmpty()) View.VISIBLE else View.GONE
                    // With two or more names the item stays visible but keeps whatever text it
                    // had, from the layout or an earlier single-name update.
                    if (names.size == 1) {
                        removeFromDeckListDeckSelectionOptionItem.text =
                            getString(
                                R.string.deck_option_remove_from_deck_list_with_arg,
                                names[0],
                            )
                    }
                }
            }
        }
    }

    private fun setupClickListeners() {
        pinDeckSelectionOptionItem.setOnClickListener { onPinClicked(it) }
        unpinDeckSelectionOptionItem.setOnClickListener { onUnpinClicked(it) }
        addToDeckListDeckSelectionOptionItem.setOnClickListener { onAddToDeckListClicked(it) }
        removeFromDeckListDeckSelectionOptionItem.setOnClickListener { onRemoveFromDeckListClicked(it) }
        setPresetDeckSelectionOptionItem.setOnClickListener { onSetPresetClicked(it) }
        exportDeckSelectionOptionItem.setOnClickListener { onExportClicked(it) }
        mergeIntoDeckSelectionOptionItem.setOnClickListener { onMergeIntoClicked(it) }
        removeDeckSelectionOptionItem.setOnClickListener { onRemoveClicked(it) }
    }

    /**
     * Every handler posts its action and then closes the sheet, whether or not a presenter was
     * there to receive it.
     */
    private fun onPinClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        presenter?.postEvent(TalteNoAction.Pin)
        dismiss()
    }

    private fun onUnpinClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        presenter?.postEvent(TalteNoAction.Unpin)
        dismiss()
    }

    private fun onAddToDeckListClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        presenter?.postEvent(TalteNoAction.AddToDeckList)
        dismiss()
    }

    private fun onRemoveFromDeckListClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        presenter?.postEvent(TalteNoAction.RemoveFromDeckList)
        dismiss()
    }

    private fun onSetPresetClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        presenter?.postEvent(TalteNoAction.SetPreset)
        dismiss()
    }

    private fun onExportClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        presenter?.postEvent(TalteNoAction.Export)
        dismiss()
    }

    private fun onMergeIntoClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        presenter?.postEvent(TalteNoAction.MergeInto)
        dismiss()
    }

    private fun onRemoveClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        presenter?.postEvent(TalteNoAction.Remove)
        dismiss()
    }
}
