/*
 * Wraps the isSpeaking Boolean of SpeakerImpl.SpeakerState in a property reference object that
 * casts each untyped receiver and value.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.presentation.common.SpeakerImpl
import kotlin.jvm.internal.MutablePropertyReference1Impl

private object IsSpeakingProperty : MutablePropertyReference1Impl(
    SpeakerImpl.SpeakerState::class.java,
    "isSpeaking",
    "isSpeaking()Z",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as SpeakerImpl.SpeakerState).isSpeaking
    /**
     * Null fails the Boolean cast and throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as SpeakerImpl.SpeakerState).isSpeaking = value as Boolean
    }
}
