/*
 * Store for the charset list. When it becomes active, it runs the long-term saver and puts the
 * importer's state into the short-term assets. Each SetEncoding event passes its new encoding to
 * the importer.
 */
package app.selrivan.state.errors.charset

import app.cards.importer.CardsImporter
import app.core.base.Action
import app.core.base.HelpNavigator
import app.core.presenter.BaseStore
import app.persistence.shortterm.SelriVanAssets
import app.text.errors.EncodingEvent

/**
 * The charset list of the source text page: the chosen charset rereads the current file.
 */
class CharsetSelectionViewModel(
    private val cardsImporter: CardsImporter,
    private val navigator: HelpNavigator,
    private val longTermStateSaver: Action,
    private val selriVanAssets: SelriVanAssets
) : BaseStore<EncodingEvent, Nothing>() {

    override fun onActive() {
        // The saver runs before the importer state is stored in the assets.
        longTermStateSaver.execute()
        selriVanAssets.setState(cardsImporter.getState())
    }

    override fun handleEvent(event: EncodingEvent) {
        when (event) {
            is EncodingEvent.SetEncoding -> {
                cardsImporter.setCharset(event.newEncoding)
            }
        }
    }

    /**
     * Forwards to dispose() for owners that clear stores like view models.
     */
    fun onCleared() = dispose()
}
