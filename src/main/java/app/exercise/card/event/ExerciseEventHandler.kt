/*
 * Turns card-exercise events into calls on an Exercise. Next, Skip and Dismiss move the exercise
 * on and then call onActive, which runs the long-term saver and then puts the exercise's current
 * state into the shared holder. Select, Range and Answer only act on the exercise, so the holder
 * keeps its old state until the next of those three events.
 */
package app.exercise.card.event

import app.core.base.Action
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.quiz.hint.Exercise

class ExerciseEventHandler(
    private val exercise: Exercise,
    private val longTermStateSaver : Action,
    private val exerciseStateProvider: StateHolder<Exercise.ExerciseState>
): BaseStore<Any, Nothing>(){

    private var finished = false

    override val isActive: Boolean get() {
        return finished
    }

    override fun handleEvent(event: Any) {
        // The cast is unchecked, so any input that is not an ExerciseEvent throws
        // ClassCastException.
        handleEvent(event as ExerciseEvent)
    }

    /**
     * When this takesEffect, it means state has changed
     */
    override fun onActive(){
        longTermStateSaver.execute()
        exerciseStateProvider.setState(exercise.state)
    }

    fun handleEvent(event: ExerciseEvent) {

        when(event){
            ExerciseEvent.Next -> {
                exercise.next()
                onActive()
            }
            is ExerciseEvent.Select -> {
                exercise.select(event.selection)
            }
            ExerciseEvent.Skip -> {
                // Skip is recorded as a Correct action, while Dismiss below is recorded as
                // Incorrect.
                exercise.perform(Exercise.ExerciseAction.Correct)
                onActive()
            }
            ExerciseEvent.Dismiss -> {
                exercise.perform(Exercise.ExerciseAction.Incorrect)
                onActive()
            }
            is ExerciseEvent.Range -> {
                exercise.selectRange(event.startIndex, event.endIndex)
            }
            is ExerciseEvent.Answer -> {
                exercise.type(event.selection)
            }
        }
    }





}
