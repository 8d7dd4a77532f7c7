/*
 * Routes importer events to a CardsImporter. On activation it runs the injected Action and then
 * pushes the importer's current state into a shared state holder. The handler keeps no state of
 * its own, and each event maps to exactly one importer call.
 */
package app.cards.importer.events

import app.cards.importer.CardsImporter
import app.cards.importer.events.CardsImporterEvent.ImportCardEvent
import app.cards.importer.events.CardsImporterEvent.PauseEvent
import app.cards.importer.events.CardsImporterEvent.ResetEvent
import app.cards.importer.events.CardsImporterEvent.StopEvent
import app.core.base.Action
import app.core.base.StateHolder
import app.core.presenter.BaseStore

class CardsImporterEventHandler(
    private val cardsImporter: CardsImporter,
    private val longTermStateSaver: Action,
    private val cardsImporterStateProvider: StateHolder<CardsImporter.CardsImporterState>
) : BaseStore<CardsImporterEvent, Nothing>() {

    /**
     * The Action executes first. The holder then receives the importer's state as it is at this
     * moment.
     */
    override fun onActive() {
        longTermStateSaver.execute()
        cardsImporterStateProvider.setState(cardsImporter.getState())
    }

    /**
     * ImportCardEvent passes its id to importCard. The other three events call reset, pause or
     * stop.
     */
    override fun handleEvent(event: CardsImporterEvent) {
        when (event) {
            is ImportCardEvent -> cardsImporter.importCard(event.id)
            ResetEvent -> cardsImporter.reset()
            PauseEvent -> cardsImporter.pause()
            StopEvent -> cardsImporter.stop()
        }
    }

}
