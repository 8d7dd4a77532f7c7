/*
 * Dispatches selection-exercise events onto an Exercise. Continue and Skip call next() or
 * perform(Skipped) and then run onActive, which executes the long-term saver before setting the
 * holder to exercise.state. Select, Range and Answer are forwarded without that step, so the
 * holder is not refreshed for them until a later Continue or Skip.
 */
package app.exercise.selection.event

import app.core.base.Action
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.quiz.hint.Exercise

class SelectionEventHandler(
    private val exercise: Exercise,
    private val longTermStateSaver : Action,
    private val exerciseStateProvider: StateHolder<Exercise.ExerciseState>,
): BaseStore<Any, Nothing>(){

    private var finished = false

    override val isActive: Boolean get() {
        return finished
    }

    override fun handleEvent(event: Any) {
        // Any input that is not a SelectionEvent fails this cast with ClassCastException.
        handleEvent(event as SelectionEvent)
    }

    /**
     * When this takes effect it's bcs state has changed
     */
    override fun onActive(){
        longTermStateSaver.execute()
        exerciseStateProvider.setState(exercise.state)
    }

    fun handleEvent(event: SelectionEvent) {


        when(event){
            SelectionEvent.Continue -> {
                exercise.next()
                onActive()
            }
            is SelectionEvent.Select -> {
                exercise.select(event.selection)
            }

            is SelectionEvent.Range -> {
                // The start and end indices are passed to selectRange exactly as received.
                exercise.selectRange(event.startIndex, event.endIndex)
            }
            is SelectionEvent.Answer -> {
                exercise.type(event.selection)
            }
            SelectionEvent.Skip -> {
                exercise.perform(Exercise.ExerciseAction.Skipped)
                onActive()
            }

        }
    }





}
