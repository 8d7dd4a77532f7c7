package app.selrivan.state.errors

import app.cards.importer.CardsImporter
import app.cards.importer.ImportFormat
import app.core.base.Action
import app.core.presenter.BaseStore
import app.persistence.shortterm.SelriVanAssets

/**
 * The file format list of the source text: the chosen format rereads the current file, which
 * gives its cards and errors again.
 */
class DeckSelectionViewModel(
    private val cardsImporter: CardsImporter,
    private val longTermStateSaver: Action,
    private val selriVanAssets: SelriVanAssets
) : BaseStore<ImportFormat, Nothing>() {

    override fun onActive() {
        longTermStateSaver.execute()
        selriVanAssets.setState(cardsImporter.getState())
    }

    override fun handleEvent(event: ImportFormat) {
        cardsImporter.setFormat(event)
    }

    fun onCleared() = dispose()
}
