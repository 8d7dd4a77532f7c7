package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.presentation.common.SpeakerImpl
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector

class LanguageStatusTransform(
    private val speakerImpl: SpeakerImpl
) {
    /**
     * Each call observes the status for this locale and suspends until that flow completes.
     */
    suspend operator fun invoke(collector: FlowCollector<Any?>, locale: Locale) {
        val flow = speakerImpl.getLanguageStatus(locale)
        flow.collect(collector)
    }
}
