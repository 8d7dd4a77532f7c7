/*
 * Returns Unit only when a flag goes from false to true; otherwise it returns null.
 */
package com.sydarex.temly.presentation.screen.exercise

object HintTriggerCondition {
    fun isFalseThenTrue(previous: Boolean, current: Boolean) = if (!previous && current) Unit else null
}
