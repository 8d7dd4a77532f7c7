/*
 * Persists tip state changes through tipStateQueries, keyed by the change's owner id, so that
 * TipStateSyncer can later copy them back onto tips.
 */
package app.sync.tips

import app.db.AppDatabase
import soldatro.presets.TipPromptFlow
import app.diff.ChangeEvents.Change
import app.diff.ChangeEvents.Change.ValueChange
import app.pronunciation.sync.EventHandler
import com.soywiz.klock.DateTime

class TipStateListener(database: AppDatabase) : EventHandler {
    private val store = database.tipStateQueries

    /**
     * Only ValueChange events for the two TipPromptFlow properties reach the store; anything else
     * is ignored.
     */
    override fun handle(change: Change) {
        when(change) {
            is ValueChange<*> -> when(change.property) {
                // A needToShow change writes the new flag paired with
                // TipPromptFlow.defaultLastShown, not with the tip's current show time.
                TipPromptFlow::needToShow -> store.insert(
                        needToShow = change.value as Boolean,
                        lastShowedAt = TipPromptFlow.defaultLastShown,
                        id = change.ownerId
                )

                // Recording a show time always stores needToShow as true. Both branches keep the
                // change's owner id as the row id.
                TipPromptFlow::lastShowedAt -> store.insert(
                        needToShow = true,
                        lastShowedAt = change.value as DateTime?,
                        id = change.ownerId
                )
            }
        }
    }
}
