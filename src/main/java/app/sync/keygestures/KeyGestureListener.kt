/*
 * Writes key gesture mappings to the database whenever a change event carries a new keyGestureMap
 * value. Any other change kind or property matches no branch and is ignored.
 */
package app.sync.keygestures

import app.db.AppDatabase
import app.db.KeyGestureMap
import app.diff.ChangeEvents.Change
import app.diff.ChangeEvents.Change.ValueChange
import app.pronunciation.sync.EventHandler
import app.zennono.settings.ZennoNoPreference
import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGesture
import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGestureAction

class KeyGestureListener(database: AppDatabase) : EventHandler {

    private val store = database.keyGestureMapQueries

    override fun handle(change: Change) {
        when(change) {
            is ValueChange<*> -> when(change.property) {
                ZennoNoPreference::keyGestureMap ->
                    for (entry in (change.value as Map<KeyGesture, KeyGestureAction>).entries) {
                        // Each map entry gets its own insert, so an empty map writes nothing.
                        store.insert(KeyGestureMap(entry.key, entry.value))
                    }
            }
        }
    }
}
