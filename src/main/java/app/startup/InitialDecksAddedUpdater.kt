/*
 * Stores changes of the initial-decks flag as text under the key InitialDecksAddedLoader reads;
 * every other event is ignored.
 */
package app.startup

import app.AppDatabase
import app.diff.ChangeEvents
import app.pronunciation.sync.EventHandler
import app.ui.fullscreen.StartupStates.InitialDecksState

internal class InitialDecksAddedUpdater(
    database: AppDatabase,
) : EventHandler {
    private val repository = database.valueQueries

    override fun handle(event: ChangeEvents.Change) {
        if (event is ChangeEvents.Change.ValueChange<*>) {
            // The value is stored as "true" or "false", which the loader's toBoolean turns back
            // into the same flag.
            if (event.property == InitialDecksState::areInitialDecksAdded) {
                // 9 is the stored key of the initial-decks flag
                repository.insert(
                    9L,
                    (event.value as Boolean).toString(),
                )
            }
        }
    }
}
