/*
 * Handles the deck list's events: taps open the card editor or toggle selection, and the toolbar
 * buttons open search or export through the navigator. Selection lives in the shared batch editor,
 * which CardListFlow also reads, so toggles made here show up as checked rows. On activation, the
 * screen's state objects are published to their providers.
 */
package app.deck.editor

import app.cards.Card
import app.cards.GlobalState
import app.cards.export.ExportFlow
import app.cards.export.ExportScope
import app.cards.schedule.CardUtils
import app.ralretec.BatchCardEditor
import app.ralretec.RalreTec.DeckSessionConfig
import app.ralretec.DeckSession
import app.ralretec.EditableCard
import app.ralretec.scope.RalreTecScope
import app.core.base.Action
import app.core.base.HelpNavigator
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.deck.editor.SoldaTroEvent.CardClicked
import app.deck.editor.SoldaTroEvent.CardLongClicked
import app.deck.editor.SoldaTroEvent.ExportClicked
import app.deck.editor.SoldaTroEvent.SearchClicked
import app.soldatro.tabs.SoldaTroScreenState
import search.CardsSearcher as CardSearcher
import app.search.results.ScreenFactory

class SoldaTroViewModel(
    private val batchCardEditor: BatchCardEditor,
    private val screenState: SoldaTroScreenState,
    private val globalState: GlobalState,
    private val navigator: HelpNavigator,
    private val longTermStateSaver: Action,
    private val screenStateProvider: StateHolder<SoldaTroScreenState>,
    private val batchCardEditorProvider: StateHolder<BatchCardEditor>
) : BaseStore<SoldaTroEvent, Unit>() {

    override fun onActive() {
        longTermStateSaver.execute()
        // The providers get this screen's own instances each time it becomes active.
        screenStateProvider.setState(screenState)
        batchCardEditorProvider.setState(batchCardEditor)
    }

    override fun handleEvent(event: SoldaTroEvent) {
        // A tap opens the editor unless a selection already exists, in which case it toggles that
        // card. A long press always toggles, which is how the first card gets selected.
        when (event) {
            is CardClicked -> if (hasSelectedCards()) selectCardById(event.cardId) else openCardEditor(
                event
            )

            is CardLongClicked -> selectCardById(event.cardId)
            SearchClicked -> {
                // Resets this screen's batch editor before leaving. The search screen gets its own
                // new BatchCardEditor over the same global state.
                batchCardEditor.reset()
                navigator.openSearch {
                    ScreenFactory.create(
                        searcher = CardSearcher(screenState.deck),
                        BatchCardEditor(globalState)
                    )
                }
            }

            ExportClicked -> navigator.openExport {
                ExportScope.create(ExportFlow(listOf(screenState.deck)))
            }
        }
    }

    private fun hasSelectedCards() = batchCardEditor.state.selectedCards.isNotEmpty()

    private fun openCardEditor(event: CardClicked) {
        navigator.openRalreTec {
            val currentDeck = screenState.deck
            val cards = currentDeck.cards.map { EditableCard(it, currentDeck) }
            // A blank card is appended so a new one can be added at the end
            val editableCards = cards + EditableCard(card = Card(CardUtils.generateId(), "", ""), deck = currentDeck)
            // A card's index in the deck equals its index in editableCards, because the blank card
            // is last. For example, three cards with the second tapped give four editable cards
            // and a start of 1. An id not in the deck gives -1.
            val startPosition = currentDeck.cards.indexOfFirst { it.id == event.cardId }
            DeckSession(
                deck = currentDeck,
                isMultiDeck = false,
                config = DeckSessionConfig(
                    editableCards = editableCards,
                    startPosition = startPosition
                ),
                deckDataProvider = globalState
            ).let { deckSession: DeckSession -> RalreTecScope.create(deckSession) }
        }
    }

    private fun selectCardById(id: Long) {
        // An id not in the current deck does nothing. A found card is wrapped with this deck and
        // toggled.
        screenState.deck.cards.find { it.id == id }?.let { card ->
            batchCardEditor.toggle(
                EditableCard(
                    card = card,
                    deck = screenState.deck
                )
            )
        }
    }
}
