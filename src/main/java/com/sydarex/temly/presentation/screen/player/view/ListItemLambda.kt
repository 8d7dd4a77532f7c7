/*
 * Picks the PlayerItem at an index, or null when the index is out of range, so index 3 of a
 * three-item list gives null.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.domain.schedule.player.PlayerItem

internal class ListItemLambda : suspend (List<PlayerItem>, Int) -> PlayerItem? {
    override suspend fun invoke(receiverData: List<PlayerItem>, it: Int): PlayerItem? {
        return receiverData.getOrNull(it)
    }
}
