/*
 * Reads every stored key gesture row and rebuilds a ZennoNoPreference from them, as the read side
 * of the rows KeyGestureListener inserts.
 */
package app.sync.keygestures

import app.core.base.StateProvider
import app.db.AppDatabase
import app.zennono.settings.ZennoNoPreference
import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGesture
import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGestureAction

class KeyGestureMapLoader(private val database: AppDatabase) : StateProvider<ZennoNoPreference> {

    override fun getState(): ZennoNoPreference {
        // lateinit lets the transaction lambda assign the map; reading it before that assignment
        // would throw.
        lateinit var keyGestureMap: Map<KeyGesture, KeyGestureAction>
        database.transaction {
            // If one gesture appears in several rows, associate keeps the last one.
            keyGestureMap = database.keyGestureMapQueries.selectAll().executeAsList()
                    .associate { it.keyGesture to it.keyGestureAction }
        }

        // With no stored rows, the no-argument ZennoNoPreference is returned instead of an
        // empty map.
        if (keyGestureMap.isEmpty()) return ZennoNoPreference()
        return ZennoNoPreference(keyGestureMap)
    }
}
