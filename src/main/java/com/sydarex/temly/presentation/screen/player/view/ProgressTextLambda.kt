/*
 * Formats playback progress as a one-based position over the item count, such as position 0 of 5
 * giving "1/5".
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.domain.schedule.player.PlayerItem

class ProgressTextLambda : suspend (Int, List<PlayerItem>) -> String {
    override suspend fun invoke(
        position: Int, items: List<PlayerItem>
    ) = "${position + 1}/${items.size}"
}
