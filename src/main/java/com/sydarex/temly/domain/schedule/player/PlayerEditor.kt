package com.sydarex.temly.domain.schedule.player

import app.cards.GlobalState
import app.cards.PlaybackController
import app.cards.PlaybackEvent
import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * Autoplay: speaks the cards of [state] one after another, following each deck's pronunciation
 * plan, and starts over until GlobalState.numberOfLapsInPlayer laps are done. Laps count from 0.
 */
class PlayerEditor(
    status: ExerciseQuestionState,
    val prefs: GlobalState,
    private val speaker: PlaybackController,
    parent: CoroutineContext
) {

    /**
     * Position and lap of the playback; a paused player resumes from the start of the current card.
     */
    class ExerciseQuestionState(
        playingCards: List<PlayerItem>,
        currentPosition: Int = 0,
        currentLap: Int = 0,
        isCompleted: Boolean = false,
    ) : FlowMaker<ExerciseQuestionState>() {

        var playingCards by initially(playingCards)

        var currentPosition by initially(currentPosition)

        // The text being spoken from the question side, empty while none is.
        var questionSelection by initially("")

        // The text being spoken from the answer side, empty while none is.
        var answerSelection by initially("")

        var isPlaying by initially(false)

        var isCompleted by initially(isCompleted)

        var currentLap by initially(currentLap)

        val items: List<PlayerItem> get() = playingCards

        val index: Int get() = currentPosition
    }

    val state = status

    val exerciseQuestionState: ExerciseQuestionState get() = state

    private val scope = CoroutineScope(parent + SupervisorJob(parent[Job]))

    private var playback: Job? = null

    /**
     * Starts from the current card; a completed playback starts over from the first lap.
     */
    fun play() {
        if (playback?.isActive == true) return
        if (state.isCompleted) {
            state.isCompleted = false
            state.currentLap = 0
            state.currentPosition = 0
            startLap(0)
        }
        state.isPlaying = true
        playback = scope.launch { playLaps() }
    }

    fun pause() {
        stopPlayback()
        state.isPlaying = false
    }

    /**
     * Moves to the card at [position] within the list; a playing player goes on from there.
     */
    fun seekTo(position: Int) {
        val wasPlaying = state.isPlaying
        stopPlayback()
        state.isPlaying = false
        state.isCompleted = false
        state.currentPosition = position.coerceIn(0, (state.playingCards.size - 1).coerceAtLeast(0))
        if (wasPlaying) play()
    }

    fun rewind() = seekTo(state.currentPosition - 1)

    fun fastForward() = seekTo(state.currentPosition + 1)

    fun release() {
        stopPlayback()
        scope.cancel()
    }

    private fun stopPlayback() {
        playback?.cancel()
        playback = null
        speaker.stop()
        state.questionSelection = ""
        state.answerSelection = ""
    }

    private suspend fun playLaps() {
        while (true) {
            val items = state.playingCards
            if (state.currentPosition in items.indices) playItem(items[state.currentPosition])
            if (state.currentPosition < items.size - 1) {
                state.currentPosition++
            } else if (state.currentLap < prefs.numberOfLapsInPlayer - 1) {
                state.currentLap++
                state.currentPosition = 0
                startLap(state.currentLap)
            } else {
                state.isPlaying = false
                state.isCompleted = true
                return
            }
        }
    }

    private fun startLap(lap: Int) {
        state.playingCards.forEach { it.isInverted = PlayerItem.isInvertedOnLap(it.deck, lap) }
    }

    /**
     * Silence speaks the question side and Marker the answer side, each in its own language.
     */
    private suspend fun playItem(item: PlayerItem) {
        val settings = item.deck.settings
        val pronunciation = settings.pronunciation
        val card = item.card
        val question = if (item.isInverted) card.answer else card.question
        val answer = if (item.isInverted) card.question else card.answer
        val questionLanguage = if (item.isInverted) pronunciation.answerLanguage else pronunciation.questionLanguage
        val answerLanguage = if (item.isInverted) pronunciation.questionLanguage else pronunciation.answerLanguage
        item.isQuestionDisplayed = settings.isQuestionDisplayed
        item.isAnswerDisplayed = false
        for (event in settings.pronunciationPlan.pronunciationEvents) {
            when (event) {
                PlaybackEvent.Silence -> {
                    item.isQuestionDisplayed = true
                    speak(textToSpeak(question, pronunciation.speakTextInBrackets), questionLanguage) {
                        state.questionSelection = it
                    }
                }
                PlaybackEvent.Marker -> {
                    item.isAnswerDisplayed = true
                    speak(textToSpeak(answer, pronunciation.speakTextInBrackets), answerLanguage) {
                        state.answerSelection = it
                    }
                }
                is PlaybackEvent.Delay -> delay(event.timeSpan.millisecondsLong)
            }
        }
    }

    /**
     * Suspends until the speaker reports the end of the text; [select] marks the text as spoken
     * while it is heard.
     */
    private suspend fun speak(text: String, locale: Locale?, select: (String) -> Unit) {
        if (text.isBlank()) return
        try {
            suspendCancellableCoroutine<Unit> { continuation ->
                speaker.setOnStartListener { select(text) }
                speaker.setOnEndListener { if (continuation.isActive) continuation.resume(Unit) }
                speaker.speak(text, locale)
            }
        } finally {
            select("")
        }
    }

    private fun textToSpeak(text: String, speakTextInBrackets: Boolean): String =
        if (speakTextInBrackets) text else text.replace(bracketedText, "").trim()

    private companion object {
        val bracketedText = Regex("""\([^()]*\)|\[[^\[\]]*]""")
    }
}
