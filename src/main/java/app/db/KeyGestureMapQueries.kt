/*
 * Reads all gesture-to-action rows, either through a caller mapper or as KeyGestureMap values, and
 * inserts one row per call.
 */
package app.db

import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGesture
import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGestureAction
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface KeyGestureMapQueries : Transacter {
  fun <T : Any> mapAll(mapper: (KeyGesture, KeyGestureAction) -> T): Query<T>

  fun selectAll(): Query<KeyGestureMap>

  fun insert(keyGestureMap: KeyGestureMap)
}
