/*
 * Exposes SpeakerState's status as a mutable property object. Reflection metadata is delegated to
 * SpeakerState::status, while get and set read and write the field directly.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.presentation.common.SpeakerImpl
import kotlin.reflect.KMutableProperty1

internal object StatusProperty2 :
    KMutableProperty1<SpeakerImpl.SpeakerState, SpeakerImpl.Status> by SpeakerImpl.SpeakerState::status {
    override fun get(receiver: SpeakerImpl.SpeakerState): SpeakerImpl.Status {
        return receiver.status
    }

    override fun set(receiver: SpeakerImpl.SpeakerState, value: SpeakerImpl.Status) {
        receiver.status = value
    }
}
