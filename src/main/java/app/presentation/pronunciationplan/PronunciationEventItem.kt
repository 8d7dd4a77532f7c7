package app.presentation.pronunciationplan

import app.cards.PlaybackEvent

/**
 * An event of the plan as the list shows it; hasDuplicate tells whether it may be removed.
 */
data class PronunciationEventItem(val event: PlaybackEvent, val hasDuplicate: Boolean)
