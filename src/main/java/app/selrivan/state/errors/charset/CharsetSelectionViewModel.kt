package app.selrivan.state.errors.charset

import app.cards.importer.CardsImporter
import app.core.base.Action
import app.core.base.HelpNavigator
import app.core.presenter.BaseStore
import app.persistence.shortterm.SelriVanAssets
import app.text.errors.EncodingEvent

/**
 * The charset list: the chosen charset rereads the current file and the list closes.
 */
class CharsetSelectionViewModel(
    private val cardsImporter: CardsImporter,
    private val navigator: HelpNavigator,
    private val longTermStateSaver: Action,
    private val selriVanAssets: SelriVanAssets
) : BaseStore<EncodingEvent, Nothing>() {

    override fun onActive() {
        longTermStateSaver.execute()
        selriVanAssets.setState(cardsImporter.getState())
    }

    override fun handleEvent(event: EncodingEvent) {
        when (event) {
            is EncodingEvent.SetEncoding -> {
                cardsImporter.setCharset(event.newEncoding)
                navigator.goBack()
            }
        }
    }

    fun onCleared() = dispose()
}
