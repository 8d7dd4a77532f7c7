/*
 * Gives property-reference access to a Card's integer grade: get returns it boxed, and set needs a
 * non-null Int value.
 */
package com.sydarex.temly.presentation.screen.exercise

import com.sydarex.temly.domain.entity.Card
import kotlin.jvm.internal.MutablePropertyReference1Impl

object GradeProperty : MutablePropertyReference1Impl(Card::class.java, "grade", "getGrade()I", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Card).grade
    override fun set(receiver: Any?, value: Any?) { (receiver as Card).grade = value as Int }
}
