/*
 * Speaks text in an optional locale, with start and end callbacks and stop.
 */
package app.cards

import java.util.Locale

interface PlaybackController {
  fun setOnStartListener(listener: () -> Unit)

  fun speak(text: String, locale: Locale?)

  fun setOnEndListener(listener: () -> Unit)

  fun stop()
}
