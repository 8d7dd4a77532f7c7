/*
 * Names the two callers that open the last-tested filter dialog.
 */
package com.sydarex.temly.presentation.screen.lasttested

enum class LastTestedFilterDialogCaller {
    CardFilterForAutoplay,

    CardFilterForExercise
}
