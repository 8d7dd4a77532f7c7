/*
 * Exposes SpeakerImpl.SpeakerState.status as a property reference, and the descriptor names the
 * nested Status class with a dollar sign, escaped in the Kotlin string.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.presentation.common.SpeakerImpl
import kotlin.jvm.internal.MutablePropertyReference1Impl

private object StatusProperty : MutablePropertyReference1Impl(
    SpeakerImpl.SpeakerState::class.java,
    "status",
    "getStatus()Lcom/sydarex/temly/presentation/common/SpeakerImpl\$Status;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as SpeakerImpl.SpeakerState).status
    /**
     * Null fails the Status cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as SpeakerImpl.SpeakerState).status = value as SpeakerImpl.Status
    }
}
