/*
 * Declares a single operation with no arguments or result, run through execute.
 */
package app.core.base

interface Action {

    fun execute()
}
