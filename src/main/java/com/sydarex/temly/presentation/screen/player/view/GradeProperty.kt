/*
 * Reads and writes Card.grade through a property reference object with the JVM getter descriptor
 * getGrade()I.
 */
package com.sydarex.temly.presentation.screen.player.view

import app.cards.Card
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GradeProperty : MutablePropertyReference1Impl(
    Card::class.java,
    "grade",
    "getGrade()I",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Card).grade
    /**
     * Accepts only a boxed Int value.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Card).grade = value as Int
    }
}
