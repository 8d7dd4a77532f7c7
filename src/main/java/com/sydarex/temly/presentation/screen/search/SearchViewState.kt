/*
 * A store for the search screen: query events run the searcher, and selection events change the
 * BatchCardEditor's selected cards. Actions on the selection edit every selected card, clear the
 * selection and send one Command with the number of cards. Deleting, moving and copying re-run the
 * current search so the results match the cards left. Moving and copying wait for the deck chooser
 * and save long-term state when it returns.
 */
package com.sydarex.temly.presentation.screen.search

import app.core.base.Action
import app.core.base.Navigator
import app.core.presenter.BaseStore
import app.ralretec.BatchCardEditor
import app.ralretec.EditableCard
import app.search.results.SearchEvent
import com.sydarex.temly.presentation.screen.talteno.TalteNoScreenState
import search.CardsSearcher

/**
 * Handles the search screen's events: the query, the selection of found cards and what is done to
 * the selected cards. Each action on the selection reports how many cards it changed.
 */
class SearchViewState(
    private val searcher: CardsSearcher,
    private val batchCardEditor: BatchCardEditor,
    private val navigator: Navigator,
    private val longTermStateSaver: Action,
) : BaseStore<SearchEvent, SearchViewState.Command>() {

    /**
     * Each command carries the size of the selection acted on; the move and copy ones also carry
     * the chosen deck's name.
     */
    sealed class Command {
        class Inverted(val count: Int) : Command()
        class GradeChanged(val count: Int, val grade: Int) : Command()
        class MarkedLearned(val count: Int) : Command()
        class MarkedUnlearned(val count: Int) : Command()
        class Removed(val count: Int) : Command()
        class Moved(val count: Int, val deckName: String) : Command()
        class Copied(val count: Int, val deckName: String) : Command()
    }

    override fun onActive() {
        longTermStateSaver.execute()
    }

    override fun handleEvent(event: SearchEvent) {
        when (event) {
            is SearchEvent.QueryChanged -> searcher.search(event.text)
            // An empty query is searched like any other text.
            SearchEvent.ClearQuery -> searcher.search("")
            // Cancel leaves selection mode; Back leaves the screen.
            SearchEvent.Cancel, SearchEvent.DeselectAll -> batchCardEditor.reset()
            SearchEvent.Back -> navigator.close()
            is SearchEvent.CardClicked -> {
                // Outside selection mode a click has nothing to act on; inside it toggles the card.
                if (batchCardEditor.state.selectedCards.isNotEmpty()) toggle(event.cardId)
            }
            is SearchEvent.CardLongClicked -> toggle(event.cardId)
            SearchEvent.SelectAll -> {
                // Replaces the selection with every current result, dropping any selected card
                // that is no longer found.
                batchCardEditor.state.selectedCards = searcher.state.searchResult.map { EditableCard(it.card, it.deck) }
            }
            is SearchEvent.GradeFilter -> {
                // The list is read before reset(), and its size is what the command reports.
                val selectedCards = batchCardEditor.state.selectedCards
                selectedCards.forEach { it.card.grade = event.grade }
                batchCardEditor.reset()
                sendCommand(Command.GradeChanged(selectedCards.size, event.grade))
            }
            SearchEvent.Invert -> {
                val selectedCards = batchCardEditor.state.selectedCards
                // Swaps each card's two sides: a card with question "a" and answer "b" ends with
                // question "b" and answer "a".
                selectedCards.forEach {
                    val question = it.card.question
                    it.card.question = it.card.answer
                    it.card.answer = question
                }
                batchCardEditor.reset()
                sendCommand(Command.Inverted(selectedCards.size))
            }
            SearchEvent.MarkAsLearned, SearchEvent.MarkAsUnlearned -> {
                val selectedCards = batchCardEditor.state.selectedCards
                // One branch serves both events; learned is true only for MarkAsLearned.
                val learned = event == SearchEvent.MarkAsLearned
                selectedCards.forEach { it.card.isLearned = learned }
                batchCardEditor.reset()
                sendCommand(if (learned) Command.MarkedLearned(selectedCards.size) else Command.MarkedUnlearned(selectedCards.size))
            }
            SearchEvent.Delete -> {
                val selectedCards = batchCardEditor.state.selectedCards
                BatchCardEditor.takeCards(selectedCards)
                batchCardEditor.reset()
                // Re-running the current text refreshes the results after the cards are taken
                // away.
                searcher.search(searcher.state.searchText)
                sendCommand(Command.Removed(selectedCards.size))
            }
            SearchEvent.MoveCards -> transferCards(TalteNoScreenState.Purpose.ToMoveCardsInSearch, Command::Moved)
            SearchEvent.CopyCards -> transferCards(TalteNoScreenState.Purpose.ToCopyCardsInSearch, Command::Copied)
        }
    }

    /**
     * The screen is left for the deck chooser, so the result waits for it to come back.
     */
    private fun transferCards(purpose: TalteNoScreenState.Purpose, command: (Int, String) -> Command) =
        batchCardEditor.transferToChosenDeck(purpose, navigator, scope) { count, deck ->
            searcher.search(searcher.state.searchText)
            sendCommand(command(count, deck.name), true)
            longTermStateSaver.execute()
        }

    private fun toggle(cardId: Long) {
        // A card id not among the current results is ignored.
        val found = searcher.state.searchResult.find { it.card.id == cardId } ?: return
        batchCardEditor.toggle(EditableCard(found.card, found.deck))
    }
}
