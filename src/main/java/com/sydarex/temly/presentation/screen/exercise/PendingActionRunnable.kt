/*
 * Runnable that runs the fragment's pending action only when one is set.
 */
package com.sydarex.temly.presentation.screen.exercise

class PendingActionRunnable(private val fragment: ExerciseFragment) : Runnable {
    override fun run() {
        if (fragment.pendingAction() != null) fragment.runPendingAction()
    }
}
