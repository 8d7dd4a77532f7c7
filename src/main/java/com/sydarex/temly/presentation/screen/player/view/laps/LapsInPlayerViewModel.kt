package com.sydarex.temly.presentation.screen.player.view.laps

import app.laps.dialog.LapsDialogState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapNotNull

class LapsInPlayerViewModel(
    private val dialogState: LapsDialogState
) {

    val numberOfLapsInput: String
        get() = dialogState.numberOfLapsInput

    val infinitelyFlow: Flow<Boolean> = dialogState.observe(LapsDialogState::isInfinitely)

    // Emits only inputs that parse as a number.
    val lapsCountFlow: Flow<Int> = dialogState.observe(LapsDialogState::numberOfLapsInput).mapNotNull {
        // Zero and negative counts still pass here; input beyond Int range, such as "3000000000",
        // parses to null and is dropped.
        it.toIntOrNull()
    }

    // Valid when looping infinitely or when the lap count is a positive number.
    val isValidFlow: Flow<Boolean> = combine(
        infinitelyFlow,
        dialogState.observe(LapsDialogState::numberOfLapsInput),
        transform = { infinitely, input ->
            infinitely || input.toIntOrNull()?.let { it > 0 } ?: false
        }
    )
}
