package app.quiz.hint

import app.cards.schedule.CardUtils
import com.soywiz.klock.DateTime
import com.sydarex.temly.domain.architecturecomponents.FlowMaker

/**
 * An exercise over the cards of exerciseQuestionState. An answer marks the current card, changes
 * its grade by the deck's grading settings and sets its last test time; next() moves on.
 */
class Exercise(val exerciseQuestionState: ExerciseState) {

    class ExerciseState(
        cards: List<ExerciseCard>,
        currentPosition: Int = 0,
        questionSelection: String? = null,
        answerSelection: String? = null,
        hintSelection: HintSelection? = null,
    ) : FlowMaker<ExerciseState>() {
        var cards: List<ExerciseCard> by initially(cards)
        var currentPosition: Int by initially(currentPosition)
        var questionSelection: String? by initially(questionSelection)
        var answerSelection: String? by initially(answerSelection)
        var hintSelection: HintSelection? by initially(hintSelection)

        var exerciseCards: List<ExerciseCard>
            get() = cards
            set(value) {
                cards = value
            }

        var index: Int
            get() = currentPosition
            set(value) {
                currentPosition = value
            }
    }

    sealed class ExerciseAction {
        object Correct : ExerciseAction()
        object Incorrect : ExerciseAction()
        object Skipped : ExerciseAction()
        object Submit : ExerciseAction()
        class Typed(val index: Int) : ExerciseAction()
    }

    val state: ExerciseState get() = exerciseQuestionState

    private val cards get() = state.cards

    private fun currentCard(): ExerciseCard = cards[state.currentPosition]

    private fun isIndexValid(): Boolean = state.currentPosition in cards.indices

    /**
     * True once every card, retries included, has an answer.
     */
    val isFinished: Boolean get() = cards.all { it.base.isAnswerCorrect != null }

    val unansweredCount: Int get() = cards.count { it.base.isAnswerCorrect == null }

    fun perform(action: ExerciseAction) {
        if (!isIndexValid()) return
        if (!isAnswerAllowed(action)) return
        when (action) {
            ExerciseAction.Correct, ExerciseAction.Skipped -> accept(true)
            ExerciseAction.Incorrect -> accept(false)
            is ExerciseAction.Typed -> checkChoice(action.index)
            ExerciseAction.Submit -> checkTypedAnswer()
        }
    }

    /**
     * Moves to the next card; the selections belong to the card left behind.
     */
    fun next() {
        if (state.currentPosition >= cards.lastIndex) return
        state.questionSelection = null
        state.answerSelection = null
        state.hintSelection = null
        state.currentPosition += 1
    }

    // The selected question text and the selected answer text exclude each other.
    fun select(selection: String) {
        state.questionSelection = selection
        state.answerSelection = null
    }

    fun selectRange(startIndex: Int, endIndex: Int) {
        state.hintSelection = HintSelection(startIndex, endIndex)
    }

    fun type(text: String?) {
        if (!isIndexValid()) return
        val card = currentCard()
        if (card is EntryFlow && card.base.isAnswerCorrect == null) card.typedText = text
    }

    /**
     * The hint of the unanswered current card: the first one masks the answer's letters, each
     * further one unmasks the selected region of the hint, or else its first masked letter.
     */
    fun showHint() {
        if (!isIndexValid()) return
        val base = currentCard().base
        if (base.isAnswerCorrect != null) return
        val answer = if (base.isInverted) base.card.question else base.card.answer
        val hint = base.hint
        val selection = state.hintSelection
        base.hint = when {
            hint == null -> HintMasker.mask(answer)
            selection != null && selection.endIndex > selection.startIndex ->
                HintMasker.replaceRange(answer, hint, selection.startIndex, selection.endIndex)
            else -> HintMasker.revealHint(answer, hint)
        }
        state.hintSelection = null
    }

    // The hints popup's 'Get variants': the current card is asked as a choice among variants,
    // as a quiz card is.
    fun getVariants() {
        if (!isIndexValid()) return
        val base = currentCard().base
        state.cards = cards.toMutableList().also { it[state.currentPosition] = CardFlow(base, VariantPicker.pickVariants(base.card, base.deck, base.isInverted, useCache = false)) }
    }

    // The stop button of the timer popup: the current card keeps no time for answer.
    fun stopTimer() {
        if (!isIndexValid()) return
        currentCard().base.timeLeft = 0
    }

    /**
     * One second of the current card's time for answer; when it runs out, the card is expired and
     * counts as a wrong answer. Cards without time (walking mode, or no time set) and answered
     * cards don't count down.
     */
    fun tick() {
        if (!isIndexValid()) return
        val base = currentCard().base
        if (base.isAnswerCorrect != null || base.isExpired || base.timeLeft <= 0) return
        base.timeLeft -= 1
        if (base.timeLeft == 0) {
            base.isExpired = true
            accept(false)
        }
    }

    private fun isAnswerAllowed(action: ExerciseAction): Boolean =
        when (action) {
            ExerciseAction.Correct, ExerciseAction.Incorrect, ExerciseAction.Skipped ->
                currentCard() is ManualCard || currentCard() is OffCard
            ExerciseAction.Submit -> currentCard() is EntryFlow
            is ExerciseAction.Typed -> currentCard() is CardFlow
        }

    private fun checkChoice(index: Int) {
        val cardFlow = currentCard() as CardFlow
        // Only the first choice counts; an index past the variants is ignored.
        if (cardFlow.selectedVariantIndex != null) return
        if (index >= cardFlow.variants.size) return
        cardFlow.selectedVariantIndex = index
        accept(cardFlow.variants[index]?.id == cardFlow.base.card.id)
    }

    private fun checkTypedAnswer() {
        val entryFlow = currentCard() as EntryFlow
        if (entryFlow.base.isAnswerCorrect != null) return
        val typed = entryFlow.typedText ?: ""
        entryFlow.selectedAnswer = typed
        accept(entryFlow.isCorrect(typed))
    }

    /**
     * Answering the same way twice does nothing; a manual answer can be switched.
     */
    private fun accept(isCorrect: Boolean) {
        val current = currentCard()
        val base = current.base
        val previous = base.isAnswerCorrect
        if (previous == isCorrect) return
        // An answer stops the card's time for answer.
        base.timeLeft = 0
        base.isAnswerCorrect = isCorrect
        // An answered card shows its question, as ExercisePresenter.markCurrentAnswered does.
        base.isQuestionDisplayed = true
        if (previous == null && !base.isReAnswer) base.card.lap += 1
        base.card.lastTestedAt = DateTime.now()
        base.deck.lastTestedAt = DateTime.now()
        if (isCorrect) removeLaterCopies() else queueRetry(current)
        updateGrade()
    }

    /**
     * Replays the answers to every copy of the current card from the grade it had when the
     * exercise began: the first answer takes the first-answer rules, the others the repeated ones.
     */
    private fun updateGrade() {
        val card = currentCard().base.card
        val copies = cards.filter { it.base.card.id == card.id }
        val grading = copies.first().base.deck.settings.grading
        var grade = copies.first().base.initialGrade
        copies.forEach { copy ->
            val isFirst = !copy.base.isReAnswer
            grade = when (copy.base.isAnswerCorrect ?: return@forEach) {
                true -> if (isFirst) grading.onFirstCorrectAnswer else grading.onRepeatedCorrectAnswer
                false -> if (isFirst) grading.onFirstWrongAnswer else grading.onRepeatedWrongAnswer
            }.apply(grade)
        }
        card.grade = grade
    }

    private fun hasLaterCopy(): Boolean {
        val id = currentCard().base.card.id
        return cards.drop(state.currentPosition + 1).any { it.base.card.id == id }
    }

    private fun removeLaterCopies() {
        if (!hasLaterCopy()) return
        val id = currentCard().base.card.id
        state.cards = cards.filterIndexed { i, card -> i <= state.currentPosition || card.base.card.id != id }
    }

    // With askAgain, a wrongly answered card is asked once more at the end.
    private fun queueRetry(current: ExerciseCard) {
        val old = current.base
        if (!old.deck.settings.grading.askAgain) return
        if (hasLaterCopy()) return
        val base = ExerciseCard.Base(
            startTimeMillis = CardUtils.nowMillis(),
            card = old.card,
            deck = old.deck,
            isInverted = old.isInverted,
            isQuestionDisplayed = old.deck.settings.isQuestionDisplayed,
            timeLeft = old.timeForAnswer,
            initialGrade = old.card.grade,
            isReAnswer = true,
        )
        val retry = when (current) {
            is CardFlow -> CardFlow(base, VariantPicker.pickVariants(old.card, old.deck, old.isInverted, useCache = false))
            is EntryFlow -> EntryFlow(base)
            is OffCard -> OffCard(base)
            else -> ManualCard(base)
        }
        state.cards = cards + retry
    }
}
