package app.exercise.adapter

import app.cards.PlaybackController
import app.core.base.Action
import app.core.presenter.BaseStore
import app.quiz.hint.BracketStripper
import app.quiz.hint.Exercise
import app.quiz.hint.ExerciseCard
import app.renmedor.RenmeDor
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The exercise screen's store. It acts on the exercise for the quit sheet, the learned and speak
 * buttons, and tells the screen through state when the exercise is quit or the deck settings
 * example is open over it.
 */
class QuitListenerHolder(
    private val exercise: Exercise,
    private val speaker: PlaybackController,
    private val longTermStateSaver: Action,
    private val renmeDor: RenmeDor,
) : BaseStore<QuitSheetAction, Nothing>() {

    data class State(
        val isQuit: Boolean = false,
        val isExampleOpened: Boolean = false,
    )

    private val stateFlow = MutableStateFlow(State())

    val state: Flow<State> get() = stateFlow

    // The current card's time for answer counts down once a second while the exercise is open.
    private val timer = scope.launch {
        while (true) {
            delay(1000)
            exercise.tick()
            // Saves the answer of a card whose time ran out, as after any event.
            onActive()
        }
    }

    override fun onActive() {
        longTermStateSaver.execute()
    }

    override fun handleEvent(event: QuitSheetAction) {
        val current = currentCard()
        when (event) {
            is QuitSheetAction.Answer -> exercise.perform(event.action)
            is QuitSheetAction.Type -> exercise.type(event.text)
            // Moving forward goes card by card, as the exercise allows; back moves straight there.
            is QuitSheetAction.MoveTo -> moveTo(event.position)
            QuitSheetAction.ShowHint -> exercise.showHint()
            QuitSheetAction.GetVariants -> exercise.getVariants()
            QuitSheetAction.StopTimer -> exercise.stopTimer()
            is QuitSheetAction.ChangeGrade -> current?.base?.card?.grade = event.grade
            is QuitSheetAction.SelectHintRange -> exercise.selectRange(event.startIndex, event.endIndex)
            QuitSheetAction.ShowUnanswered -> {
                val index = exercise.state.cards.indexOfFirst { it.base.isAnswerCorrect == null }
                if (index != -1) exercise.state.currentPosition = index
            }
            QuitSheetAction.QuitExercise -> {
                speaker.stop()
                stateFlow.value = stateFlow.value.copy(isQuit = true)
            }
            QuitSheetAction.MarkAsLearned -> {
                current?.base?.card?.isLearned = true
                if (renmeDor.goToNextCardAfterMarkingAsLearned) moveTo(exercise.state.currentPosition + 1)
            }
            QuitSheetAction.UnmarkAsLearned -> current?.base?.card?.isLearned = false
            // Both start the exercise over: answers are cleared and grades go back to those the
            // cards had when the exercise began.
            QuitSheetAction.ResetCards, QuitSheetAction.ResetDeck -> restart()
            QuitSheetAction.StartSpeaking -> current?.let { speak(it) }
            is QuitSheetAction.Speak -> current?.let { speak(it, event.isAnswerSide) }
            QuitSheetAction.StopSpeaking -> speaker.stop()
            QuitSheetAction.ExampleOpened -> {
                speaker.stop()
                stateFlow.value = stateFlow.value.copy(isExampleOpened = true)
            }
            QuitSheetAction.ExampleClosed -> stateFlow.value = stateFlow.value.copy(isExampleOpened = false)
        }
    }

    private fun currentCard(): ExerciseCard? = exercise.state.cards.getOrNull(exercise.state.currentPosition)

    private fun moveTo(position: Int) {
        if (position !in exercise.state.cards.indices) return
        while (exercise.state.currentPosition < position) exercise.next()
        if (position < exercise.state.currentPosition) exercise.state.currentPosition = position
    }

    private fun restart() {
        val firstCopies = exercise.state.cards.filter { !it.base.isReAnswer }
        firstCopies.forEach {
            it.base.isAnswerCorrect = null
            it.base.isQuestionDisplayed = it.base.deck.settings.isQuestionDisplayed
            it.base.card.grade = it.base.initialGrade
        }
        exercise.state.cards = firstCopies
        exercise.state.currentPosition = 0
    }

    /**
     * Speaks the question side until the card is answered, then the answer side (or the side asked
     * for), in the language the deck sets for that side; text in brackets is left out unless the
     * deck says otherwise.
     */
    private fun speak(card: ExerciseCard, isAnswerSide: Boolean = card.base.isAnswerCorrect != null) {
        val base = card.base
        val pronunciation = base.deck.settings.pronunciation
        val text = if (isAnswerSide != base.isInverted) base.card.answer else base.card.question
        val locale = if (isAnswerSide != base.isInverted) pronunciation.answerLanguage else pronunciation.questionLanguage
        speaker.speak(if (pronunciation.speakTextInBrackets) text else BracketStripper().strip(text), locale)
    }
}
