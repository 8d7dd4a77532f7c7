/*
 * Routes quiz events to an Exercise. Next and SelectVariant act on it and then call onActive to
 * run the saver and republish exercise.state. Select and Answer only update the exercise and do
 * not notify the holder.
 */
package app.exercise.quiz.event

import app.core.base.Action
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.quiz.hint.Exercise

class QuizEventHandler(
    private val exercise: Exercise,
    private val longTermStateSaver : Action,
    private val exerciseStateProvider: StateHolder<Exercise.ExerciseState>,
): BaseStore<Any, Nothing>(){

    private var finished = false

    override val isActive: Boolean get() {
        return finished
    }

    override fun handleEvent(event: Any) {
        // Any event that is not a QuizEvent makes this cast throw ClassCastException.
        handleEvent(event as QuizEvent)
    }

    /**
     * When this takes effect it's bcs state has changed
     */
    override fun onActive(){
        longTermStateSaver.execute()
        exerciseStateProvider.setState(exercise.state)
    }

    fun handleEvent(event: QuizEvent) {

        when(event){
            QuizEvent.Next -> {
                exercise.next()
                onActive()
            }
            is QuizEvent.Select -> {
                exercise.select(event.selection)
            }

            is QuizEvent.Answer -> {
                exercise.type(event.selection)
            }

            is QuizEvent.SelectVariant ->{
                // The chosen variant's index is wrapped as a Typed action, so index 2 becomes
                // Typed(2).
                exercise.perform(Exercise.ExerciseAction.Typed(event.variantIndex))
                onActive()
            }


        }
    }



}
