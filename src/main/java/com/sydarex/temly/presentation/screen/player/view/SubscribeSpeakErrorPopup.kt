/*
 * Keeps the fragment's speak-error popup in step with a flow of nullable errors: null dismisses
 * the popup, and any other value rewrites its description text through getSpeechErrorMessage.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.widget.TextView

import app.exercise.adapter.TtsSetting as SpeakError

import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.getSpeechErrorMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive

internal suspend fun collectSpeakErrorPopup(
    scope: CoroutineScope,
    flow: Flow<SpeakError?>,
    fragment: PlayerFragment
) {
    flow.collect { error ->
        if (!scope.isActive) return@collect
        when {
            error == null -> fragment.speakErrorPopup?.dismiss()
            else -> {
                // The popup is only updated here, never shown; with no popup, the error is
                // ignored.
                fragment.speakErrorPopup?.contentView?.let { contentView ->
                    contentView.findViewById<TextView>(R.id.speakErrorDescriptionTextView)
                        .setText(getSpeechErrorMessage(error, contentView.context))
                }
            }
        }
    }
}
