package app.selrivan.state

import app.cards.DeckHolder
import app.cards.NamedDeck
import app.cards.importer.CardsImporter
import app.core.base.Action
import app.core.base.HelpNavigator
import app.core.presenter.BaseStore
import app.persistence.shortterm.FileImportScreenStateProvider
import app.persistence.shortterm.SelriVanAssets
import app.selrivan.ImportState
import app.talteno.scope.TalteNoScope
import app.ui.renamedeck.RenameDeckDialogState
import app.ui.renamedeck.RenameDeckPurpose
import app.ui.renamedeck.RenameDeckScope
import com.sydarex.temly.presentation.screen.talteno.TalteNoScreenState

/**
 * Chooses the deck each imported file goes to. After an existing deck is chosen for a file, it
 * asks once whether the same deck should take the files that follow.
 */
class ImportViewModel(
    private val cardsImporter: CardsImporter,
    private val navigator: HelpNavigator,
    private val screenState: ImportState,
    private val longTermStateSaver: Action,
    private val selriVanAssets: SelriVanAssets,
    private val screenStateProvider: FileImportScreenStateProvider
) : BaseStore<ImportChoice, ImportViewModel.Event>() {

    sealed class Event {
        class AskToUseDeck(val deckName: String, val count: Int) : Event()
    }

    override fun onActive() {
        longTermStateSaver.execute()
        selriVanAssets.setState(cardsImporter.getState())
        screenStateProvider.setState(screenState)
    }

    override fun handleEvent(event: ImportChoice) {
        when (event) {
            ImportChoice.Retry -> {
                val file = cardsImporter.currentFile()
                cardsImporter.setDeckWhereToAdd(NamedDeck(file.fileName.substringBeforeLast('.')))
            }
            is ImportChoice.DeckNamed -> cardsImporter.setDeckWhereToAdd(NamedDeck(event.deckName))
            is ImportChoice.DeckSelected -> {
                cardsImporter.setDeckWhereToAdd(DeckHolder(event.deck))
                val count = nextFiles().size
                if (count > 0 && !screenState.wasAskedToUseSelectedDeckForImportNextFiles) {
                    screenState.wasAskedToUseSelectedDeckForImportNextFiles = true
                    sendCommand(Event.AskToUseDeck(event.deck.name, count))
                }
            }
            // Choosing an existing deck: the deck chooser posts DeckSelected for the chosen deck.
            ImportChoice.Idle -> chooseExistingDeck()
            // A new deck is renamed in the deck name dialog, which posts DeckNamed; an existing
            // deck is changed in the deck chooser.
            ImportChoice.Dismiss -> {
                val deck = cardsImporter.currentFile().deckWhereToAdd
                if (deck is NamedDeck) {
                    navigator.showDialog {
                        RenameDeckScope.create(RenameDeckDialogState(RenameDeckPurpose.NewDeck, deck.deckName))
                    }
                } else {
                    chooseExistingDeck()
                }
            }
            ImportChoice.Loading -> {
                val deck = cardsImporter.currentFile().deckWhereToAdd
                nextFiles().forEach { cardsImporter.setDeckWhereToAdd(deck, it) }
            }
        }
    }

    fun onCleared() = dispose()

    private fun chooseExistingDeck() {
        navigator.showDialog {
            TalteNoScope.create(TalteNoScreenState(TalteNoScreenState.Purpose.ToImportCards))
        }
    }

    private fun nextFiles() = cardsImporter.getState().let { it.files.drop(it.currentFileIndex + 1) }
}
