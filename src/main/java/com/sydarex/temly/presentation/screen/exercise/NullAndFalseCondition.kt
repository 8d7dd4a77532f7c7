/*
 * Returns Unit only when answerCorrect is null and isExpired is exactly false; a null isExpired
 * gives null.
 */
package com.sydarex.temly.presentation.screen.exercise

object NullAndFalseCondition {
    fun check(answerCorrect: Boolean?, isExpired: Boolean?) = if (answerCorrect == null && isExpired == false) Unit else null
}
