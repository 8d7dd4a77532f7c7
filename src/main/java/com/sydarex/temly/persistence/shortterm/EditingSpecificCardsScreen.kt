package com.sydarex.temly.persistence.shortterm

import kotlinx.serialization.Serializable

/**
 * The screen whose cards a stored batch editor selected; on restore the editor gets that screen's
 * exercise or player back.
 */
@Serializable
enum class EditingSpecificCardsScreen {
    Exercise,
    Player,
    Other,
}
