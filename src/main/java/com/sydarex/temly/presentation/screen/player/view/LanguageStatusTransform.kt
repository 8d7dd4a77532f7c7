/*
 * Maps a nullable locale to the speaker's language-status flow for that locale and relays each
 * status to the collector until that flow completes or the collecting coroutine is cancelled.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.presentation.common.SpeakerImpl
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector

class LanguageStatusTransform(
    private val speakerImpl: SpeakerImpl
) : suspend (FlowCollector<SpeakerImpl.LanguageStatus>, Locale?) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<SpeakerImpl.LanguageStatus>, locale: Locale?) {
        val flow = speakerImpl.getLanguageStatus(locale)
        flow.collect(collector)
    }
}
