/*
 * Has the same Card.grade accessor as GradeProperty, with identical name and descriptor, so either
 * object reads and writes the same field.
 */
package com.sydarex.temly.presentation.screen.player.view

import app.cards.Card
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GradeValueProperty : MutablePropertyReference1Impl(
    Card::class.java,
    "grade",
    "getGrade()I",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Card).grade
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Card).grade = value as Int
    }
}
