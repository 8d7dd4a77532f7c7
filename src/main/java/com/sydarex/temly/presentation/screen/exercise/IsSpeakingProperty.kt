/*
 * Reads and writes the isSpeaking flag of a SpeakerImpl.SpeakerState through a mutable property
 * reference; the receiver must be a SpeakerState or the cast throws.
 */
package com.sydarex.temly.presentation.screen.exercise

import com.sydarex.temly.presentation.common.SpeakerImpl
import kotlin.jvm.internal.MutablePropertyReference1Impl

object IsSpeakingProperty : MutablePropertyReference1Impl(SpeakerImpl.SpeakerState::class.java, "isSpeaking", "isSpeaking()Z", 0) {
    override fun get(receiver: Any?): Any? = (receiver as SpeakerImpl.SpeakerState).isSpeaking
    override fun set(receiver: Any?, value: Any?) { (receiver as SpeakerImpl.SpeakerState).isSpeaking = value as Boolean }
}
