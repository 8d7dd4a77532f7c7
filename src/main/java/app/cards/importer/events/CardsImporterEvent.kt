/*
 * Closed set of commands for the card importer: import one card by id, reset, pause or stop.
 */
package app.cards.importer.events

sealed class CardsImporterEvent {

    class ImportCardEvent(val id: Long) : CardsImporterEvent()

    object ResetEvent : CardsImporterEvent()

    object StopEvent : CardsImporterEvent()

    object PauseEvent : CardsImporterEvent()

}
