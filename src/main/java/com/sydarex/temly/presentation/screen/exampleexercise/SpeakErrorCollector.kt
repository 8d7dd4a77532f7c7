/*
 * Keeps the fragment's speak-error popup in step with a stream of nullable TtsSetting values: null
 * dismisses the popup, and any other value rewrites its description with the matching speech error
 * message. Nothing changes once the scope is no longer active.
 */
package com.sydarex.temly.presentation.screen.exampleexercise

import android.widget.TextView
import app.exercise.adapter.TtsSetting
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.getSpeechErrorMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

class SpeakErrorCollector(
    private val scope: CoroutineScope,
    private val fragment: ExampleExerciseFragment
) : FlowCollector<TtsSetting?> {
    override suspend fun emit(value: TtsSetting?) {
        if (scope.isActive) {
            value ?: run {
                fragment.speakErrorPopupWindow?.dismiss()
                return
            }

            // If no popup or content view exists yet, this step does nothing; the collector never
            // creates the popup.
            fragment.speakErrorPopupWindow?.contentView?.run {
                val descriptionTextView = findViewById<TextView>(R.id.speakErrorDescriptionTextView)
                descriptionTextView.text = getSpeechErrorMessage(value, fragment.requireContext())
            }

        }
    }

}
