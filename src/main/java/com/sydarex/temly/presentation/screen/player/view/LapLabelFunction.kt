/*
 * Builds the player's lap label from a current lap and a lap count.
 */
package com.sydarex.temly.presentation.screen.player.view

class LapLabelFunction : suspend (Int, Int) -> PlayerViewModel.Message {
    override suspend fun invoke(currentLap: Int, numberOfLaps: Int) = when (numberOfLaps) {
        1 -> {
            PlayerViewModel.Message.Text("1")
        }

        // A lap count of Int.MAX_VALUE gets no label.
        Int.MAX_VALUE -> {
            PlayerViewModel.Message.Empty
        }

        else -> {
            // Shows the lap one-based, so currentLap 2 with 5 laps gives "3/5".
            PlayerViewModel.Message.Text("${currentLap + 1}/${numberOfLaps}")
        }
    }
}
