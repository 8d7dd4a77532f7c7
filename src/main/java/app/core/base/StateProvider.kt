/*
 * Gives read-only access to one current value of type State.
 */
package app.core.base

interface StateProvider<State> {

    fun getState(): State
}
