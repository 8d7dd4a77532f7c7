/*
 * Click handler that acts on the speaking status captured at construction. It stops or starts
 * speech through the store, or asks the fragment to show that speech is unavailable.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.view.View
import app.exercise.adapter.QuitSheetAction

class SpeakClickListener(
    private val status: SpeakingStatus,
    private val fragment: ExerciseFragment
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        when (status) {
            SpeakingStatus.Speaking -> fragment.store?.postEvent(QuitSheetAction.StopSpeaking)
            SpeakingStatus.NotSpeaking -> fragment.store?.postEvent(QuitSheetAction.StartSpeaking)
            SpeakingStatus.CannotSpeak -> fragment.showCannotSpeak()
            else -> Unit
        }
    }
}
