/*
 * Returns Unit only when filter is false and await is true, and null in every other case.
 */
package com.sydarex.temly.presentation.screen.exercise

object ConditionalEmitFunction {
    fun invoke(filter: Boolean, await: Boolean): Unit? =
        if (!filter && await) Unit else null
}
