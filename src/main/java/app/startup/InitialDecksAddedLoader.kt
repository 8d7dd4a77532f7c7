/*
 * Builds the startup initial-decks state from the stored flag, or uses the state's default when
 * the flag is absent.
 */
package app.startup

import app.AppDatabase
import app.core.base.StateProvider
import app.ui.fullscreen.StartupStates.InitialDecksState

internal class InitialDecksAddedLoader(
    private val database: AppDatabase,
) : StateProvider<InitialDecksState> {
    override fun getState(): InitialDecksState {
        // 9 is the stored key of the initial-decks flag
        val value =
            database.valueQueries.getById(9L)
                .executeAsOneOrNull()
                ?.value
                ?.toBoolean()
        // toBoolean turns any text other than "true" (in any case) into false, so null here means
        // there was no row or no value.
        if (value != null)
            return InitialDecksState(value)
        else
            return InitialDecksState()
    }
}
