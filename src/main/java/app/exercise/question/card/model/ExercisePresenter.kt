/*
 * Turns card events into calls on a single Exercise. onActive runs the long-term save action and
 * then pushes the exercise's current state to the state holder. Text entry, dismiss and continue
 * call onActive after changing the exercise. The three selection events change the exercise
 * without saving or publishing.
 */
package app.exercise.question.card.model

import app.core.base.Action
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.quiz.hint.Exercise

class ExercisePresenter(
    private val exercise: Exercise,
    private val longTermStateSaver: Action,
    private val exerciseStateProvider: StateHolder<Exercise.State>
) : BaseStore<CardEvent>() {

    override val isActive: Boolean = false

    override fun onActive() {
        longTermStateSaver.execute()
        exerciseStateProvider.setState(exercise.state)
    }

    override fun handleEvent(event: CardEvent) {
        when (event) {
            is CardEvent.TextEntered -> exercise.enterText(event.text).also { onActive() }
            is CardEvent.ChoiceSelected -> exercise.chooseSelection(event.selection)
            is CardEvent.SelectionChanged -> exercise.changeSelection(event.selection)
            is CardEvent.Dismiss -> exercise.perform(Exercise.Action.Dismiss).also { onActive() }
            is CardEvent.RangeSelected -> exercise.selectRange(event.startIndex, event.endIndex)
            is CardEvent.Continue -> exercise.next().also { onActive() }
        }
    }
}
