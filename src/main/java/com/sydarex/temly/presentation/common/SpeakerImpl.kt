/*
 * Drives the platform TextToSpeech engine for card playback. Construction starts the engine, and
 * its onInit callback fills SpeakerState with the engine, the default voice locale and the
 * available languages, then moves status off Initialization. speak takes audio focus under one
 * tag, sets the language and queues the text. The utterance listener's start, done and error
 * callbacks move isPreparingToSpeak and isSpeaking, and each end path runs finished, which
 * releases focus and calls the end listener. Failures are sent as SpeakResult events, not thrown.
 */
package com.sydarex.temly.presentation.common

import android.app.Application
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import app.cards.PlaybackController
import app.core.base.ActivityLifecycleTracker.ActivityEvent
import app.diff.EventHub
import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.UUID

/**
 * Speaks card text with the framework's TextToSpeech, holding audio focus while it speaks.
 */
class SpeakerImpl(
    private val app: Application,
    activityEvents: Flow<ActivityEvent>,
    private val audioFocusManager: AudioFocusManager,
    val storage: LanguageState,
) : PlaybackController {

    /**
     * Status stays Initialization until onInit runs, and getLanguageStatus waits for any other
     * value before it answers.
     */
    enum class Status { Initialization, SUCCESS, ERROR, FailedToInitialize }

    enum class LanguageStatus { SUCCESS, UNKNOWN, NotSupported, MissingData }

    enum class SpeakResult { SpeakFailed, AudioFocusDenied }

    class SpeakerState : FlowMaker<SpeakerState>() {
        var status by initially(Status.Initialization)
        var isSpeaking by initially(false)
        var isPreparingToSpeak by initially(false)
        var ttsEngine: String? by initially(null)
        var defaultLanguage: Locale by initially(Locale.getDefault())
        var availableLanguages: Set<Locale> by initially(emptySet())
    }

    /**
     * Two speech languages, kept in the database (keys 22 and 23).
     */
    class LanguageState(language1: Locale?, language2: Locale?) : FlowMakerWithRegistry<LanguageState>() {
        var language1 by flowOf(language1)
        var language2 by flowOf(language2)

        override fun copy() = LanguageState(language1, language2)
    }

    val state = SpeakerState()

    /**
     * Events for getSpeakResults callers. AudioFocusDenied is sent when focus is refused, and
     * SpeakFailed when the engine rejects an utterance or reports an error for it.
     */
    private val speakResults = EventHub<SpeakResult>()
    /**
     * Set through the PlaybackController setters and no-ops until then. The utterance listener
     * calls them when speech starts and ends.
     */
    private var onStart: () -> Unit = {}
    private var onEnd: () -> Unit = {}

    /**
     * The engine starts up on its own schedule and answers through onInit. Until then state.status
     * stays Initialization.
     */
    private val tts: TextToSpeech = TextToSpeech(app, ::onInit)

    private fun onInit(result: Int) {
        if (result == TextToSpeech.SUCCESS) {
            state.ttsEngine = tts.defaultEngine
            // When the engine has no default voice, the default language falls back to the device
            // locale.
            state.defaultLanguage = tts.defaultVoice?.locale ?: Locale.getDefault()
            state.availableLanguages = tts.availableLanguages ?: emptySet()
            state.status = Status.SUCCESS
        } else {
            state.status = Status.FailedToInitialize
        }
    }

    init {
        tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) {
                // Preparing ends only when the engine actually starts the utterance.
                state.isPreparingToSpeak = false
                state.isSpeaking = true
                onStart()
            }

            override fun onDone(utteranceId: String?) = finished()

            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String?) {
                speakResults.dispatch(SpeakResult.SpeakFailed)
                finished()
            }
        })
        // Speech stops with the activity that was showing it.
        GlobalScope.launch {
            activityEvents.filter { it is ActivityEvent.ActivityDestroyed && it.activity.isFinishing }
                .collect { stop() }
        }
    }

    /**
     * One cleanup for every ending. It clears both flags, drops this speaker's focus tag so the
     * manager can abandon focus once no other owner remains, and then notifies the end listener.
     */
    private fun finished() {
        state.isPreparingToSpeak = false
        state.isSpeaking = false
        audioFocusManager.release(TAG)
        onEnd()
    }

    fun getSpeakResults(): Flow<SpeakResult> = speakResults.asFlow()

    /**
     * Emits once the engine is ready: whether it can speak the given language.
     */
    fun getLanguageStatus(locale: Locale?): Flow<LanguageStatus> =
        state.flowOf(SpeakerState::status).filter { it != Status.Initialization }.map { status ->
            when {
                // An engine that failed to start gives UNKNOWN, not a verdict on the language. A
                // null locale is checked as the engine's default language.
                status != Status.SUCCESS -> LanguageStatus.UNKNOWN
                else -> when (tts.isLanguageAvailable(locale ?: state.defaultLanguage)) {
                    TextToSpeech.LANG_MISSING_DATA -> LanguageStatus.MissingData
                    TextToSpeech.LANG_NOT_SUPPORTED -> LanguageStatus.NotSupported
                    else -> LanguageStatus.SUCCESS
                }
            }
        }

    override fun setOnStartListener(listener: () -> Unit) {
        onStart = listener
    }

    override fun setOnEndListener(listener: () -> Unit) {
        onEnd = listener
    }

    override fun speak(text: String, locale: Locale?) {
        // Focus is requested before the engine is touched. On refusal nothing is queued and no
        // flag changes.
        if (!audioFocusManager.requestFocus(TAG)) {
            speakResults.dispatch(SpeakResult.AudioFocusDenied)
            return
        }
        state.isPreparingToSpeak = true
        // A null locale means the default language from onInit, or the device locale if onInit has
        // not run yet.
        tts.language = locale ?: state.defaultLanguage
        // QUEUE_FLUSH drops any utterance still queued, and a fresh UUID serves as the utterance
        // id. A failing return code is reported and cleaned up here directly.
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, UUID.randomUUID().toString()) != TextToSpeech.SUCCESS) {
            speakResults.dispatch(SpeakResult.SpeakFailed)
            finished()
        }
    }

    override fun stop() {
        tts.stop()
        // finished runs only if something was in progress, so stopping an idle speaker neither
        // releases focus nor fires the end listener.
        if (state.isSpeaking || state.isPreparingToSpeak) finished()
    }

    private companion object {
        const val TAG = "Speaker"
    }
}
