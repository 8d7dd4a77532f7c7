/*
 * Exposes SpeakerState's nullable ttsEngine as a mutable property object. Metadata is delegated to
 * SpeakerState::ttsEngine, while get and set access the field directly.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.presentation.common.SpeakerImpl
import kotlin.reflect.KMutableProperty1

internal object TtsEngineProperty :
    KMutableProperty1<SpeakerImpl.SpeakerState, String?> by SpeakerImpl.SpeakerState::ttsEngine {
    override fun get(receiver: SpeakerImpl.SpeakerState): String? {
        return receiver.ttsEngine
    }

    override fun set(receiver: SpeakerImpl.SpeakerState, value: String?) {
        receiver.ttsEngine = value
    }
}
