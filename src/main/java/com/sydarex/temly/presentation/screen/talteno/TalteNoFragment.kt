/*
 * Binds the deck chooser layout to TalteNoScope once that scope is ready. User input goes to the
 * presenter as TalteNoAction events. The view model's flows fill the deck lists, the decks, the
 * no-results label and the sort buttons, and the presenter's commands open the new-name dialog or
 * pass a chosen deck to a card import. Binding waits in a coroutine, so nothing is wired when
 * awaitScope gives null. The inner DeckAdapter holds the only local state, the highlighted deck.
 * When the fragment is destroyed and isRemovingSafely holds, it posts Dismiss.
 */
package com.sydarex.temly.presentation.screen.talteno

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bootstrap.AppContainer
import app.core.base.ItemViewHolder
import app.deck.selection.DeckListAdapter
import app.deck.selection.DeckSearchItem
import app.selrivan.SelriVanScope
import app.selrivan.state.ImportChoice
import app.talteno.scope.TalteNoAction
import app.talteno.scope.TalteNoPresenter
import app.talteno.scope.TalteNoScope
import app.ui.renamedeck.RenameDeckDialogState
import app.ui.renamedeck.RenameDeckPurpose
import app.ui.renamedeck.RenameDeckScope
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.addTextChangeListener
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.screen.home.DeckSorting
import com.sydarex.temly.presentation.screen.home.HomeViewModel
import kotlinx.coroutines.launch

/**
 * The deck chooser: the deck list filter, the search, the sorting and the decks, with create,
 * confirm and cancel. The chosen deck goes where the purpose says: a merge, move or copy waits for
 * it where the chooser was opened, a file import gets it from here.
 */
class TalteNoFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_deck_chooser, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The scope may not be ready when the view is, so binding waits for it; a null scope
        // leaves the view with no handlers at all.
        scope!!.launch {
            val diScope = TalteNoScope.awaitScope() ?: return@launch
            bind(diScope)
        }
    }

    /**
     * Runs once per created view and builds both adapters anew, so a deck highlighted in
     * DeckAdapter does not survive a view rebuild.
     */
    private fun bind(diScope: TalteNoScope) {
        val view = requireView()
        val presenter = diScope.presenter
        val viewModel = diScope.viewModel

        // Tapping a deck list filter posts its selection; the filter rows themselves come from
        // viewModel.deckItems on the next lines.
        val deckListAdapter = DeckListAdapter { presenter.postEvent(TalteNoAction.DeckListSelected(it)) }
        view.findViewById<RecyclerView>(R.id.talteNoDeckListsRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = deckListAdapter
        }
        viewModel.deckItems.observe { deckListAdapter.decks = it }

        // Whether decks are selectable is read once here, so the tap behaviour of every deck row
        // is fixed for this view.
        val deckAdapter = DeckAdapter(viewModel.isDeckSelectable(), presenter)
        view.findViewById<RecyclerView>(R.id.talteNoDecksRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = deckAdapter
        }
        // Each new list replaces the adapter's items, which redraws every row.
        viewModel.visibleDecks.observe { deckAdapter.items = it }
        viewModel.noResults.observe { view.findViewById<View>(R.id.noResultsTextView).isVisible = it }
        // Every edit of the search text is posted as it happens; the rows shown come only from
        // visibleDecks.
        view.findViewById<EditText>(R.id.talteNoSearchEditText)
            .addTextChangeListener { presenter.postEvent(TalteNoAction.SearchTextChanged(it)) }

        // Pairs criteria with buttons by position: the first declared criterion gets the alphabet
        // button, the second gets created-at, the third gets last-tested-at. zip drops anything
        // beyond the shorter list, so a new criterion needs its button id added here in the same
        // order.
        val sortButtons = DeckSorting.Criterion.values()
            .zip(listOf(R.id.sortByAlphabetButton, R.id.sortByCreatedAtButton, R.id.sortByLastTestedAtButton))
            .map { (criterion, id) ->
                criterion to view.findViewById<View>(id).apply {
                    setOnClickListener { presenter.postEvent(TalteNoAction.SortingChanged(criterion)) }
                }
            }
        // Only the button whose criterion matches the current sorting is marked selected, and
        // every other one is cleared.
        viewModel.deckSorting.observe { sorting ->
            sortButtons.forEach { (criterion, button) -> button.isSelected = criterion == sorting.criterion }
        }

        view.findViewById<View>(R.id.createDeckButton).setOnClickListener { presenter.postEvent(TalteNoAction.CreateDeck) }
        view.findViewById<View>(R.id.confirmButton).setOnClickListener { presenter.postEvent(TalteNoAction.Confirm) }
        view.findViewById<View>(R.id.cancelButton).setOnClickListener { presenter.postEvent(TalteNoAction.Cancel) }

        // A request for a new deck name opens the rename dialog. A chosen deck is acted on here
        // only when the chooser serves a card import, and any other purpose is ignored in this
        // fragment.
        presenter.commands.observe { command ->
            when (command) {
                // The name is asked through the app-wide navigator from AppContainer, with
                // RenameDeckPurpose.Default.
                TalteNoPresenter.Command.AskNewDeckName -> AppContainer.getInstance().navigator.showDialog {
                    RenameDeckScope.create(RenameDeckDialogState(RenameDeckPurpose.Default))
                }
                // The file import takes the chosen deck as the one its current file goes to.
                is TalteNoPresenter.Command.DeckChosen ->
                    if (command.purpose == TalteNoScreenState.Purpose.ToImportCards) {
                        // requireScope needs the import scope to exist whenever the chooser is
                        // opened for an import; the deck reaches its view model as
                        // ImportChoice.DeckSelected.
                        SelriVanScope.requireScope().importViewModel.postEvent(ImportChoice.DeckSelected(command.deck))
                    }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismiss is posted only when isRemovingSafely holds, and only if the scope and its
        // presenter are still there; otherwise destruction posts nothing.
        if (isRemovingSafely) {
            TalteNoScope.scope?.presenter?.postEvent(TalteNoAction.Dismiss)
        }
    }

    /**
     * The all-decks option shows every deck again; a deck stays selected until Confirm when decks
     * are selectable, otherwise a tap chooses it at once.
     */
    private class DeckAdapter(
        private val isDeckSelectable: Boolean,
        private val presenter: TalteNoPresenter,
    ) : RecyclerView.Adapter<ItemViewHolder>() {

        /**
         * Setting items redraws the whole list. selectedDeckId is not reset, so a highlighted deck
         * stays highlighted if its id is still among the new items.
         */
        var items: List<DeckSearchItem> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * Id of the highlighted deck, set only in selectable mode; null highlights no row.
         */
        private var selectedDeckId: Long? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_deck, parent, false))

        /**
         * Row views are reused, so every path sets the texts, the background and the click
         * listener again; otherwise a recycled row would keep the last deck's values.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val itemView = holder.itemView
            val nameTextView = itemView.findViewById<TextView>(R.id.deckNameTextView)
            val progressTextView = itemView.findViewById<TextView>(R.id.deckProgressTextView)
            // Any item that is not a DeckSummary is drawn as the all-decks row, and tapping it
            // posts DeckListSelected with null.
            val deck = items[position] as? HomeViewModel.DeckSummary
            if (deck == null) {
                nameTextView.setText(R.string.deck_list_title_all_decks)
                progressTextView.text = null
                itemView.background = null
                itemView.setOnClickListener { presenter.postEvent(TalteNoAction.DeckListSelected(null)) }
                return
            }
            nameTextView.text = SpannableString(deck.name).apply {
                // A range ends one past its match.
                deck.matches?.forEach {
                    // With the name "French verbs" and a match 0..6, the span covers characters 0
                    // to 5, "French"; null matches leave the name plain.
                    setSpan(BackgroundColorSpan(ContextCompat.getColor(itemView.context, R.color.background_highlighted_text)),
                        it.first, it.last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            // Shows the deck's mature cards out of all its cards.
            progressTextView.text = itemView.context.getString(R.string.home_deck_learned_of_total, deck.mature, deck.cards)
            if (deck.id == selectedDeckId) {
                itemView.setBackgroundResource(R.color.background_selected_deck_list)
            } else {
                itemView.background = null
            }
            // DeckSelected is posted first in both modes, so in the non-selectable case Confirm
            // always follows the selection.
            itemView.setOnClickListener {
                presenter.postEvent(TalteNoAction.DeckSelected(deck.id))
                // In selectable mode a tap only highlights the deck, and every row is rebound so
                // the previous highlight clears.
                if (isDeckSelectable) {
                    selectedDeckId = deck.id
                    notifyDataSetChanged()
                } else {
                    presenter.postEvent(TalteNoAction.Confirm)
                }
            }
        }

        override fun getItemCount() = items.size
    }
}
