package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.domain.schedule.player.PlayerItem

private class ListItemLambda {
    /**
     * A negative or out-of-range index gives null, e.g. index 3 of three items.
     */
    suspend fun invokeWith(receiverData: List<PlayerItem>, it: Int): PlayerItem? {
        return receiverData.getOrNull(it)
    }
}
