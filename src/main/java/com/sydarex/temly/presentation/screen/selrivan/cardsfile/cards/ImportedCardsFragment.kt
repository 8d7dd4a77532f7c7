/*
 * Shows a list of card prototypes being imported and reports its scroll position as a fraction
 * through the ImportProgress property. After the view is created, it waits on SelriVanScope. It
 * then takes the event handler and builds a view model for the id passed to newInstance. Card
 * clicks and the three buttons post CardsImporterEvent objects to that handler. Four view model
 * flows are collected on the fragment scope to fill the list, the empty-state text, the selection
 * counter and the visibility of one button.
 */
package com.sydarex.temly.presentation.screen.selrivan.cardsfile.cards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.showTooltip
import app.selrivan.SelriVanScope
import app.selrivan.state.ImportProgress
import app.cards.importer.events.CardsImporterEvent
import app.cards.importer.events.CardsImporterEventHandler
import kotlinx.android.synthetic.main.fragment_imported_cards.*
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ImportedCardsFragment : BaseFragment(), ImportProgress {

    /**
     * Assigned only inside the coroutine in onViewCreated, and observeViewModel runs only after
     * that assignment.
     */
    private lateinit var viewModel: ImportedCardsViewModel
    /**
     * Stays null until SelriVanScope resolves, so clicks made before then post nothing.
     */
    private var listener: CardsImporterEventHandler? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_imported_cards, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter when the view is torn down; setupViews attaches a new one on the
        // next onViewCreated.
        cardsRecycler.adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        scope!!.launch {
            // If awaitScope returns null, the block is skipped and neither the handler nor the
            // view model is set.
            SelriVanScope.awaitScope()?.run {
                listener = sourceFormatViewModel
                // Reads the id stored by newInstance; requireArguments throws if the fragment was
                // created without arguments.
                viewModel = createImportedCardsViewModel(requireArguments().getLong(argIdKey))
                observeViewModel()
            }
        }
    }

    // Scroll position of the list as a fraction of its scrollable range.
    override var progress: Float
        get() {
            val verticalOffset: Float = cardsRecycler.computeVerticalScrollOffset().toFloat()
            val verticalExtent: Int = cardsRecycler.computeVerticalScrollExtent()
            val verticalRange: Int = cardsRecycler.computeVerticalScrollRange()
            // Returns 0 when everything fits on screen, which also avoids dividing by zero. For
            // example, range 1000 and extent 1000 give 0, while offset 250, range 1500 and extent
            // 1000 give 0.5.
            if (verticalRange - verticalExtent <= 0) return 0f
            return verticalOffset / (verticalRange - verticalExtent)
        }
        set(value) {
            val verticalExtent: Int = cardsRecycler.computeVerticalScrollExtent()
            val verticalRange: Int = cardsRecycler.computeVerticalScrollRange()
            // With value 0.5, range 1500 and extent 1000, to is 250, so item 0 is placed 250 px
            // above the top.
            val to: Int = ((verticalRange - verticalExtent) * value).toInt()
            val layout = cardsRecycler.layoutManager as LinearLayoutManager
            layout.scrollToPositionWithOffset(0, -to)
        }

    private fun setupViews() {
        // Each item click posts an ImportCardEvent carrying that card's id.
        cardsRecycler.adapter = CardPrototypeAdapter { cardId ->
            listener?.postEvent(CardsImporterEvent.ImportCardEvent(cardId))
        }

        selectAllButton.setOnClickListener {
            listener?.postEvent(CardsImporterEvent.ResetEvent)
        }

        unselectAllButton.setOnClickListener {
            listener?.postEvent(CardsImporterEvent.PauseEvent)
        }

        selectOnlyNewButton.setOnClickListener {
            listener?.postEvent(CardsImporterEvent.StopEvent)
        }

        selectAllButton.showTooltip()
        unselectAllButton.showTooltip()
        selectOnlyNewButton.showTooltip()
    }

    private fun observeViewModel() {
        // Each flow runs in its own coroutine; the isActive check skips view updates once the
        // scope is cancelled.
        scope?.launch {
            viewModel.cardPrototypes.collect { prototypes ->
                if (isActive) {
                    (cardsRecycler.adapter as CardPrototypeAdapter).submitList(prototypes)
                }
            }
        }

        scope?.launch {
            viewModel.hasCards.collect { hasCards ->
                if (isActive) {
                    cannotExtractAnyCardsTextView.visibility =
                        if (hasCards) View.GONE else View.VISIBLE
                }
            }
        }

        scope?.launch {
            viewModel.selectedCount.collect { count ->
                if (isActive) {
                    // The count both picks the plural form and fills the number placeholder.
                    numberOfSelectedItemsTextView.text =
                        resources.getQuantityString(R.plurals.title_card_selection_toolbar, count, count)
                }
            }
        }

        scope?.launch {
            viewModel.isDeckSelected.collect { isSelected ->
                if (isActive) {
                    selectOnlyNewButton.visibility = if (isSelected) View.VISIBLE else View.GONE
                }
            }
        }
    }

    companion object {
        private const val argIdKey = "ARG_ID"

        fun newInstance(id: Long): ImportedCardsFragment =
            ImportedCardsFragment().apply {
                // The bundle is sized for its single entry, the id.
                arguments = Bundle(1).apply { putLong(argIdKey, id) }
            }
    }
}
