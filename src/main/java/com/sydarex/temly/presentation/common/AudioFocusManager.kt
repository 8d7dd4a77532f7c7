/*
 * Counts audio focus by tag. The first requestFocus asks the AudioManager for music-stream focus,
 * and later calls only add their tag. The release that empties the owner set abandons focus. The
 * system listener and both methods write the result into the shared holder, and both methods are
 * synchronized on the manager, so the owner set and the request and abandon calls stay in step.
 */
package com.sydarex.temly.presentation.common

import android.content.Context
import android.media.AudioManager
import com.sydarex.temly.domain.architecturecomponents.FlowMaker

/**
 * Holds the app's audio focus while at least one owner (named by a tag) has requested it, and
 * publishes focus changes in [state].
 */
class AudioFocusManager(app: Context) {
    enum class AudiofocusState { GAIN, LOSS, LOSS_TRANSIENT }

    class Holder : FlowMaker<Holder>() {
        var audioFocusState by initially(AudiofocusState.LOSS)
    }

    val state = Holder()

    private val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Tags that hold focus now. Because this is a set, a tag requested twice is cleared by a
     * single release.
     */
    private val owners = mutableSetOf<String>()

    private val listener = AudioManager.OnAudioFocusChangeListener { change ->
        state.audioFocusState = when (change) {
            AudioManager.AUDIOFOCUS_GAIN -> AudiofocusState.GAIN
            AudioManager.AUDIOFOCUS_LOSS -> AudiofocusState.LOSS
            else -> AudiofocusState.LOSS_TRANSIENT
        }
    }

    @Suppress("DEPRECATION")
    @Synchronized
    fun requestFocus(tag: String): Boolean {
        if (owners.isEmpty()) {
            val result = audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            // On refusal the tag is not added, so the set stays empty and the next request asks
            // the system again.
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) return false
            state.audioFocusState = AudiofocusState.GAIN
        }
        owners += tag
        return true
    }

    @Suppress("DEPRECATION")
    @Synchronized
    fun release(tag: String) {
        if (owners.remove(tag) && owners.isEmpty()) {
            audioManager.abandonAudioFocus(listener)
            state.audioFocusState = AudiofocusState.LOSS
        }
    }
}
