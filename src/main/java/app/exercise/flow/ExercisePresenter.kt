/*
 * Drives one exercise session over a mutable list of cards in the shared ExerciseState, turning
 * user actions into answer results, grade changes, speech and an optional per-card countdown.
 * Nearly every public entry point first checks that currentIndex points inside the card list and
 * then works only on the current card. An answer goes through onAnswer, which checks that the
 * action fits the card type, stops the countdown, then accepts or rejects the answer; that in turn
 * reveals the card, queues a retry or removes later copies, and replays the grade. Grade and
 * countdown behaviour apply only for the matching demonstration purpose. onResume and onPause
 * bracket the countdown, and restartSession rebuilds or resets cards when the deck settings
 * change.
 */
package app.exercise.flow

import app.cards.schedule.CardUtils
import app.cards.CardSettings
import app.cards.GradeSettings
import app.cards.PlaybackController
import app.quiz.hint.BracketStripper
import app.quiz.hint.ExerciseCard as Card
import app.quiz.hint.CardFlow
import app.quiz.hint.EntryFlow
import app.quiz.hint.Exercise
import app.quiz.hint.Exercise.ExerciseAction
import app.quiz.hint.HintUtils
import app.quiz.hint.ManualCard
import app.quiz.hint.OffCard
import app.quiz.hint.VariantPicker
import com.sydarex.temly.domain.entity.CardInversion
import com.sydarex.temly.domain.entity.TestingMethod
import com.sydarex.temly.domain.interactor.exercise.example.ExerciseExamplePurpose
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ExercisePresenter(
    val state: Exercise.ExerciseState,
    val purpose: ExerciseExamplePurpose,
    private val speaker: PlaybackController,
    override val coroutineContext: CoroutineContext,
) : CoroutineScope {

    /**
     * Created on first use, when bracketed text must be stripped before speaking.
     */
    private val formatter by lazy { BracketStripper() }
    /**
     * Set by onResume and cleared by onPause; all three countdown methods do nothing while it is
     * false.
     */
    private var timerRunning = false

    fun onResume() {
        // The guard returns false for an empty card list, because 0..-1 is an empty range.
        if (!isIndexValid()) return
        // Set before startAutoAdvance, which returns early while the timer is not running.
        timerRunning = true
        speakBackIfEnabled()
        startAutoAdvance()
    }

    fun onPause() {
        if (!isIndexValid()) return
        speaker.stop()
        // Cancelling comes before clearing timerRunning, because cancelAutoAdvance is skipped when
        // the timer is not running.
        cancelAutoAdvance()
        timerRunning = false
        if (purpose == ExerciseExamplePurpose.ToDemonstrateGradingSettings) {
            resetGradingCards()
        }
    }

    fun moveToIndex(targetIndex: Int) {
        if (targetIndex < 0 || targetIndex >= state.cards.size) return
        if (targetIndex == state.currentIndex) return
        // Cancels before the index changes so the refill of the countdown hits the card being
        // left, not the target.
        cancelAutoAdvance()
        state.currentIndex = targetIndex
        speakBackIfEnabled()
        startAutoAdvance()
    }

    fun setSelectedText(selection: String) {
        if (!isIndexValid()) return
        // A selection and a typed answer exclude each other, so speakCurrent speaks only the one
        // set last.
        state.selectedText = selection
        state.answer = ""
    }

    fun setSelectedAnswer(selection: String) {
        if (!isIndexValid()) return
        state.answer = selection
        state.selectedText = ""
    }

    fun setTypedText(value: String?) {
        if (!isIndexValid()) return
        val card = currentCard()
        // Typing is accepted only on entry cards that are not hinted; other cards keep their typed
        // text unchanged.
        if (card is EntryFlow && !HintUtils.isHinted(card)) {
            card.typedText = value
        }
    }

    fun onAnswer(answer: ExerciseAction) {
        if (!isIndexValid()) return
        // This check also guards the unchecked casts in checkTypedAnswer and checkChoice.
        if (!isAnswerAllowed(answer)) return
        // Zeroes the countdown so an answer given by hand cannot be followed by an automatic wrong
        // answer.
        resetAutoAdvance()
        when (answer) {
            ExerciseAction.Correct, ExerciseAction.Skipped -> acceptCorrect()
            ExerciseAction.Incorrect -> acceptIncorrect()
            is ExerciseAction.Typed -> checkChoice(answer.index)
            ExerciseAction.Submit -> checkTypedAnswer()
        }
    }

    private fun acceptCorrect() {
        // Giving the same result twice is ignored, so it neither speaks again nor replays the
        // grade; a switch from wrong to correct still goes through.
        if (currentCard().base.correct == true) return
        speakPromptIfEnabled()
        currentCard().base.correct = true
        markCurrentAnswered()
        // Runs before adjustGrade, so later retries removed here take no part in the grade replay.
        removeSiblings()
        adjustGrade()
    }

    private fun acceptIncorrect() {
        if (currentCard().base.correct == false) return
        speakPromptIfEnabled()
        currentCard().base.correct = false
        markCurrentAnswered()
        // Queued before adjustGrade, but a freshly queued copy has no result yet, so nextGrade
        // leaves the grade as it is for it.
        queueRetryCard()
        adjustGrade()
    }

    fun markCurrentAnswered() {
        if (!isIndexValid()) return
        currentCard().base.isRevealed = true
    }

    fun applyGrade(grade: Int) {
        if (purpose != ExerciseExamplePurpose.ToDemonstrateGradingSettings) return
        if (!isIndexValid()) return
        if (grade < 0) return
        currentCard().base.card.grade = grade
        // Every copy of the card with the same id is flagged, not only the current one.
        state.cards.filter { it.base.card.id == currentCard().base.card.id }.forEach { it.base.isGradeApplied = true }
    }

    // Replays every answer given for the current card to compute its resulting grade.
    private fun adjustGrade() {
        if (purpose != ExerciseExamplePurpose.ToDemonstrateGradingSettings) return
        // Retry copies made by queueRetryCard take isReAnswer from the card they copy, so these
        // cards can be skipped here.
        if (currentCard().base.isReAnswer) return
        var isFirst = true
        var grade = currentCard().base.initialGrade
        // Example: for copies [wrong, correct] the grade becomes onRepeatedCorrectAnswer applied
        // to onFirstWrongAnswer applied to initialGrade. An unanswered copy keeps the grade but
        // still clears isFirst.
        state.cards.forEach {
            if (it.base.card.id == currentCard().base.card.id) {
                grade = nextGrade(it, grade, isFirst)
                isFirst = false
            }
        }
        currentCard().base.card.grade = grade
    }

    fun startAutoAdvance() {
        if (!isIndexValid()) return
        val base = currentCard().base
        if (!isTimerMode()) return
        if (!timerRunning) return
        if (HintUtils.isHinted(currentCard())) return
        if (base.isAutoAdvanced) return
        if (base.countdown <= 0) return
        val current = autoAdvanceJob
        // Only one countdown runs at a time; a call while a job is active does nothing.
        if (current?.isActive == true) return
        autoAdvanceJob = launch {
            // Ticks once a second on the base captured at launch; with countdownSeconds of 5 the
            // card is failed after about five seconds.
            while (base.countdown > 0) {
                delay(1000L)
                base.countdown -= 1
            }
            // A cancelled job does not mark the card or fail it here.
            if (isActive) {
                base.isAutoAdvanced = true
                acceptIncorrect()
            }
        }
    }

    fun cancelAutoAdvance() {
        if (!isIndexValid()) return
        // This local state is the current card's base and shadows the session state property.
        val state = currentCard().base
        if (!isTimerMode()) return
        if (!timerRunning) return
        if (state.isAutoAdvanced) return
        if (HintUtils.isHinted(currentCard())) return
        autoAdvanceJob?.cancel()
        // Cancelling refills a countdown that is still running so the next start on this card
        // begins from the full deck setting. A countdown zeroed by resetAutoAdvance stays zero.
        if (state.countdown > 0) state.countdown = state.deck.settings.countdownSeconds
    }

    fun resetAutoAdvance() {
        if (!isIndexValid()) return
        val base = currentCard().base
        if (!isTimerMode()) return
        if (!timerRunning) return
        if (base.isAutoAdvanced) return
        if (HintUtils.isHinted(currentCard())) return
        autoAdvanceJob?.cancel()
        // Zero is what later starts see, so startAutoAdvance will not run again on this card until
        // resetCard refills it.
        base.countdown = 0
    }

    fun stopSpeech() {
        if (!isIndexValid()) return
        speaker.stop()
    }

    fun speakCurrent() {
        if (!isIndexValid()) return
        // Priority order: typed answer, then selected text, then the prompt for a hinted card,
        // otherwise the back side.
        if (hasTypedAnswer()) {
            speakTypedAnswer()
        } else if (hasSelection()) {
            speakSelection()
        } else if (HintUtils.isHinted(currentCard())) {
            speakPrompt()
        } else {
            speakBack()
        }
    }

    private fun speakPromptIfEnabled() {
        // Follows the question or answer auto-speaking flag of whichever side the prompt shows;
        // hinted cards never speak automatically.
        if (isFrontSpeechEnabled() && !HintUtils.isHinted(currentCard())) speakPrompt()
    }

    private fun speakBackIfEnabled() {
        if (isBackSpeechEnabled() && !HintUtils.isHinted(currentCard())) speakBack()
    }

    private fun speakPrompt() {
        val state = currentCard().base
        val card = state.card
        speak(
            text = if (state.isReversed) card.question else card.answer,
            locale = currentLocale(),
        )
    }

    private fun speakSelection() {
        speak(
            text = state.selectedText,
            locale = currentLocale(),
        )
    }

    private fun speakBack() {
        val state = currentCard().base
        val card = state.card
        speak(
            text = if (state.isReversed) card.answer else card.question,
            locale = currentBackLocale(),
        )
    }

    private fun speakTypedAnswer() {
        speak(
            text = state.answer,
            locale = currentLocale(),
        )
    }

    private fun speak(
        text: String,
        locale: Locale?,
    ) {
        // Bracketed parts are removed by BracketStripper unless the settings ask to speak them.
        val cleaned = if (currentSettings().speakTextInBrackets) text else formatter.strip(text)
        speaker.speak(cleaned, locale)
    }

    fun restartSession() {
        if (!isIndexValid()) return
        if (purpose == ExerciseExamplePurpose.ToDemonstrateGradingSettings) {
            // The grading demonstration always restarts from its single first card.
            resetGradingCards()
            return
        }
        var needsRebuild = false
        val newCards = ArrayList<Card>(state.cards.size)
        for (card in state.cards) {
            // A card whose type no longer fits the deck's testing method is built again; matching
            // cards are reset where they are.
            if (!matchesTestingMethod(card)) {
                needsRebuild = true
                newCards.add(buildCard(card))
            } else {
                resetCard(card)
                newCards.add(card)
            }
        }
        // The list is replaced only when some card was rebuilt, so the same list stays in place
        // otherwise.
        if (needsRebuild) state.cards = newCards
        // buildCard picks variants with the cache on, so clearing here gives the next restart
        // fresh variants.
        VariantPicker.clearCache()
    }

    /**
     * Each testing method maps to exactly one card type; a mismatch means the deck settings
     * changed since the card was built.
     */
    private fun matchesTestingMethod(card: Card): Boolean =
        when (card.base.deck.settings.testingMethod) {
            TestingMethod.Off -> card is OffCard
            TestingMethod.Entry -> card is EntryFlow
            TestingMethod.Manual -> card is ManualCard
            TestingMethod.Quiz -> card is CardFlow
        }

    private fun buildCard(old: Card): Card {
        val card = old.base.card
        val deck = old.base.deck
        val base = Card.Base(
            startTimeMillis = old.base.startTimeMillis,
            card = card,
            deck = deck,
            isInverted = when (deck.settings.cardInversion) {
                CardInversion.On -> true
                CardInversion.Off -> false
                CardInversion.Randomly -> Random.nextBoolean()
                // Example: lapCount 3 gives 3 % 2 == 1, so the card is inverted; lapCount 4 is
                // not.
                CardInversion.EveryOtherLap -> (card.lapCount % 2) == 1
            },
            isQuestionDisplayed = deck.settings.startRevealed,
            timeLeft = deck.settings.countdownSeconds,
            initialGrade = card.grade,
            isReAnswer = false,
        )
        return when (deck.settings.testingMethod) {
            TestingMethod.Off -> OffCard(base)
            TestingMethod.Quiz -> CardFlow(
                base = base,
                variants = VariantPicker.pickVariants(
                    correctVariant = card,
                    deck = deck,
                    byPrimary = base.isReversed,
                    useCache = true,
                ),
            )
            TestingMethod.Entry -> EntryFlow(base)
            TestingMethod.Manual -> ManualCard(base)
        }
    }

    private fun resetCard(card: Card) {
        val base = card.base
        val inverse = when (card.base.deck.settings.cardInversion) {
            CardInversion.Off -> false
            CardInversion.On -> true
            CardInversion.Randomly -> Random.nextBoolean()
            CardInversion.EveryOtherLap -> (card.base.card.lapCount % 2) == 1
        }
        base.isReversed = inverse
        card.base.isRevealed = card.base.deck.settings.startRevealed
        // Refilling the countdown undoes the zero left by resetAutoAdvance, so the timer can run
        // again.
        card.base.countdown = card.base.deck.settings.countdownSeconds
        card.base.isAutoAdvanced = false
        card.base.correct = null
        when (card) {
            is CardFlow -> card.selectedVariantIndex = null
            is EntryFlow -> card.typedText = null
            is ManualCard -> {}
            is OffCard -> {}
        }
    }

    private fun checkTypedAnswer() {
        val flow = currentCard() as EntryFlow
        val card = flow.base.card
        // The expected text is the side hidden by the prompt: the question when the card is
        // reversed, the answer otherwise.
        val expected = if (flow.base.isReversed) card.question else card.answer
        val answer = flow.typedText?.trim()
        // A wrong answer shows the text submitted.
        flow.selectedAnswer = flow.typedText
        // Both sides are trimmed and compared exactly, so " cat " matches "cat" but "Cat" does
        // not; a null typed text is always wrong.
        if (answer == expected.trim()) acceptCorrect() else acceptIncorrect()
    }

    private fun checkChoice(index: Int) {
        val cardFlow = currentCard() as CardFlow
        // Only the first choice on a quiz card counts; later taps are ignored.
        if (cardFlow.selectedVariantIndex != null) return
        if (index >= cardFlow.variants.size) return
        cardFlow.selectedVariantIndex = index
        val selectedVariant = cardFlow.variants[index]
        // A choice is right when the variant has the same card id as the card being asked.
        if (selectedVariant?.id == cardFlow.base.card.id) acceptCorrect() else acceptIncorrect()
    }

    // Appends another attempt of the current card unless one is already queued.
    private fun queueRetryCard() {
        // The deck's askAgain grading setting turns retries off entirely.
        if (!currentGrading().askAgain) return
        if (isNextInSameGroup()) return
        val oldBase = currentCard().base
        val base = Card.Base(
            startTimeMillis = CardUtils.nowMillis(),
            card = oldBase.card,
            deck = oldBase.deck,
            isInverted = oldBase.isReversed,
            isQuestionDisplayed = oldBase.deck.settings.startRevealed,
            timeLeft = oldBase.deck.settings.countdownSeconds,
            initialGrade = oldBase.initialGrade,
            isReAnswer = oldBase.isReAnswer,
        )
        // In the grading demonstration a retry is always a manual card, whatever the deck's
        // testing method.
        val duplicate: Card = if (purpose == ExerciseExamplePurpose.ToDemonstrateGradingSettings) {
            ManualCard(base)
        } else {
            when (oldBase.deck.settings.testingMethod) {
                TestingMethod.Off -> OffCard(base)
                TestingMethod.Manual -> ManualCard(base)
                TestingMethod.Quiz -> CardFlow(
                    base = base,
                    variants = VariantPicker.pickVariants(
                        correctVariant = base.card,
                        deck = base.deck,
                        byPrimary = base.isReversed,
                        useCache = false,
                    ),
                )
                TestingMethod.Entry -> EntryFlow(base)
            }
        }
        // The retry goes at the end of the session, after all cards already queued.
        state.cards = state.cards + duplicate
    }

    private fun removeSiblings() {
        // Example: cards [A, B, A'] at index 0, answered correctly, become [A, B]; earlier copies
        // of A are kept.
        if (isNextInSameGroup()) {
            state.cards = state.cards
                .withIndex()
                .filter { !(it.value.base.card.id == currentCard().base.card.id && it.index > state.currentIndex) }
                .map { it.value }
        }
    }

    // Restores the first card to its initial state and drops every other card.
    private fun resetGradingCards() {
        // An empty list leaves the state untouched.
        val base = state.cards.firstOrNull() ?: return
        base.base.correct = null
        base.base.isRevealed = base.base.deck.settings.startRevealed
        base.base.isGradeApplied = false
        // Restores the grade the card had before the demonstration changed it.
        base.base.card.grade = base.base.initialGrade
        state.currentIndex = 0
        state.cards = listOf(base)
    }

    private fun nextGrade(card: Card, grade: Int, isFirst: Boolean): Int {
        // An unanswered card returns the grade unchanged; otherwise the first or repeated rule for
        // the result is applied to it.
        return when (card.base.correct ?: return grade) {
            true -> if (isFirst) currentGrading().onFirstCorrectAnswer else currentGrading().onRepeatedCorrectAnswer
            false -> if (isFirst) currentGrading().onFirstWrongAnswer else currentGrading().onRepeatedWrongAnswer
        }.apply(grade)
    }

    /**
     * Looks only after the current index; copies before it are not counted.
     */
    private fun isNextInSameGroup(): Boolean =
        state.cards
            .drop(state.currentIndex + 1)
            .any { it.base.card.id == currentCard().base.card.id }

    private fun isAnswerAllowed(action: ExerciseAction): Boolean =
        when (action) {
            ExerciseAction.Correct, ExerciseAction.Incorrect, ExerciseAction.Skipped ->
                currentCard() is ManualCard || currentCard() is OffCard
            ExerciseAction.Submit -> currentCard() is EntryFlow
            is ExerciseAction.Typed -> currentCard() is CardFlow
        }

    private fun hasSelection(): Boolean = state.selectedText.isNotEmpty()

    private fun hasTypedAnswer(): Boolean = state.answer.isNotEmpty()

    /**
     * The countdown is used only in the timer-settings demonstration.
     */
    private fun isTimerMode(): Boolean =
        purpose == ExerciseExamplePurpose.ToDemonstrateTimerSettings

    private fun isFrontSpeechEnabled(): Boolean =
        if (currentCard().base.isReversed) currentSettings().questionAutoSpeaking else currentSettings().answerAutoSpeaking

    private fun isBackSpeechEnabled(): Boolean =
        if (currentCard().base.isReversed) currentSettings().answerAutoSpeaking else currentSettings().questionAutoSpeaking

    /**
     * Throws when the index is out of range, which is why public methods check isIndexValid first.
     */
    private fun currentCard(): Card =
        state.cards[state.currentIndex]

    private fun currentLocale(): Locale? =
        if (currentCard().base.isReversed) currentSettings().questionLanguage else currentSettings().answerLanguage

    private fun currentBackLocale(): Locale? =
        if (currentCard().base.isReversed) currentSettings().answerLanguage else currentSettings().questionLanguage

    private fun currentGrading(): GradeSettings =
        currentCard().base.deck.settings.grading

    private fun currentSettings(): CardSettings =
        currentCard().base.deck.settings.pronunciation

    private fun isIndexValid(): Boolean {
        val lastIndex = state.cards.lastIndex
        val currentIndex = state.currentIndex
        return currentIndex in 0..lastIndex
    }

    /**
     * The running countdown coroutine, if any; started in startAutoAdvance and cancelled by
     * cancelAutoAdvance and resetAutoAdvance.
     */
    private var autoAdvanceJob: Job? = null
}
