/*
 * Lets a caller read and replace one value of type State.
 */
package app.core.base

interface StateHolder<State> {

    fun getState(): State

    fun setState(state: State)
}
