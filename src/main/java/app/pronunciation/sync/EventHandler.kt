/*
 * Contract each entity handler implements so DatabaseEventWriter can route changes to it.
 */
package app.pronunciation.sync

import app.diff.ChangeEvents

internal interface EventHandler {
  fun handle(event: ChangeEvents.Change)
}
