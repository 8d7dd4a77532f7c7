/*
 * Pairs a key gesture with the action it triggers as one stored row. Its Adapter holds the two
 * converters that store each type in a String column.
 */
package app.db

import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGesture
import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGestureAction
import com.squareup.sqldelight.ColumnAdapter

data class KeyGestureMap(
  val keyGesture: KeyGesture,
  val keyGestureAction: KeyGestureAction
) {
  class Adapter(
    val keyGestureAdapter: ColumnAdapter<KeyGesture, String>,
    val keyGestureActionAdapter: ColumnAdapter<KeyGestureAction, String>
  )

  override fun toString(): String = """
  |KeyGestureMapDb [
  |  keyGesture: $keyGesture
  |  keyGestureAction: $keyGestureAction
  |]
  """.trimMargin()
}
