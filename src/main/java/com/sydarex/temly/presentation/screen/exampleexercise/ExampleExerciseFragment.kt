package com.sydarex.temly.presentation.screen.exampleexercise

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import app.core.base.exercise.feature.scope.ExerciseAction
import app.core.base.exercise.feature.scope.ExerciseScope
import app.exercise.adapter.TimerState

import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.SpeakerImpl
import com.sydarex.temly.presentation.screen.exercise.SpeakingStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

class ExampleExerciseFragment : Fragment() {

    private suspend fun CoroutineScope.collectSpeakButton(flow: Flow<SpeakingStatus>) {
        flow.collect { status ->
            if (this.isActive) {
                val speakButton = requireView().findViewById<ImageView>(R.id.speakButton)
                // The old listener is cleared first, so a status that matches none of the branches
                // below leaves the button with no click handler.
                speakButton.setOnClickListener(null)

                if (status == SpeakingStatus.Speaking) {
                    speakButton.setImageResource(R.drawable.ic_baseline_pause_24)
                    // Each listener holds the status it was created with, so a click acts on the
                    // state the icon shows.
                    speakButton.setOnClickListener(SpeakButtonClickListener(status, this@ExampleExerciseFragment))
                } else if (status == SpeakingStatus.CannotSpeak) {
                    speakButton.setImageResource(R.drawable.ic_baseline_play_disabled_24)
                    speakButton.setOnClickListener(SpeakButtonClickListener(status, this@ExampleExerciseFragment))
                } else if (status == SpeakingStatus.NotSpeaking) {
                    speakButton.setImageResource(R.drawable.ic_baseline_play_arrow_24)
                    speakButton.setOnClickListener(SpeakButtonClickListener(status, this@ExampleExerciseFragment))
                }
            }
        }
    }

    private suspend fun CoroutineScope.collectSpeakProgress(flow: Flow<Boolean>) {
        flow.collect { info ->
            if (this.isActive) {
                val speakProgressBar = requireView().findViewById<ProgressBar>(R.id.speakProgressBar)
                // INVISIBLE keeps the bar's layout space when it is hidden, unlike GONE.
                speakProgressBar.visibility = if (info) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    private suspend fun CoroutineScope.collectSpeakErrors(flow: Flow<SpeakerImpl.SpeakResult>) {
        flow.collect { info ->
            if (this.isActive) {
                // Any other result shows no toast.
                if (info == SpeakerImpl.SpeakResult.SpeakFailed) {
                    toast.setText(R.string.error_message_failed_to_speak)
                    toast.show()
                } else if (info == SpeakerImpl.SpeakResult.AudioFocusDenied) {
                    toast.setText(R.string.error_message_cannot_get_audio_focus)
                    toast.show()
                }
            }
        }
    }

    private suspend fun CoroutineScope.collectResultState(flow: Flow<TimerState>) {
        flow.collect { info ->
            if (this.isActive) {
                renderResultState(info)
            }
        }
    }

    private suspend fun CoroutineScope.collectIntervalsPopup(flow: Flow<List<Any>?>) {
        flow.collect { info ->
            if (this.isActive) {
                // If there is no popup or it has no content view yet, this emission is dropped and
                // is not applied later.
                val popupWindow = intervalsPopupWindow ?: return@collect
                val view = popupWindow.contentView ?: return@collect
                // A null list means intervals are off. The adapter keeps its previous items, but
                // the recycler is hidden and the "off" text is shown.
                if (info != null) {
                    intervalsAdapter!!.setItems(info)
                }
                val intervalsIcon = view.findViewById<ImageView>(R.id.intervalsIcon)
                intervalsIcon.isActivated = info != null
                val intervalsRecycler = view.findViewById<RecyclerView>(R.id.intervalsRecycler)
                intervalsRecycler.visibility = if (info != null) View.VISIBLE else View.GONE
                val intervalsAreOffTextView = view.findViewById<TextView>(R.id.intervalsAreOffTextView)
                intervalsAreOffTextView.visibility = if (info != null) View.GONE else View.VISIBLE
            }
        }
    }

    /** Posts [ExerciseAction.ExampleOpened] to the store of the exercise scope once that scope is available */
    private fun postExampleOpened() {
        // Launched in GlobalScope, so the event is still posted after this fragment is gone. If
        // awaitScope() returns null, nothing is posted.
        GlobalScope.launch {
            val scope = ExerciseScope.scopeHolder.awaitScope() ?: return@launch
            scope.getStore().postEvent(ExerciseAction.ExampleOpened)
        }
    }

    /** Posts [ExerciseAction.ExampleClosed] to the store of the exercise scope once that scope is available */
    private fun postExampleClosed() {
        GlobalScope.launch {
            val scope = ExerciseScope.scopeHolder.awaitScope() ?: return@launch
            scope.getStore().postEvent(ExerciseAction.ExampleClosed)
        }
    }

    /** Handler of speaking button clicks */
    class SpeakButtonClickListener(
        private val status: SpeakingStatus,
        private val fragment: ExampleExerciseFragment
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            // Acts on the status captured when the listener was set, not on the current status.
            when (status) {
                SpeakingStatus.Speaking -> fragment.store?.postEvent(ExerciseAction.StopSpeaking)
                SpeakingStatus.NotSpeaking -> fragment.store?.postEvent(ExerciseAction.StartSpeaking)
                SpeakingStatus.CannotSpeak -> fragment.onCannotSpeak()
                else -> {}
            }
        }
    }
}
