/*
 * Gives get and set access to a Card's isLearned flag through a mutable property reference; set
 * unboxes the value, so null throws.
 */
package com.sydarex.temly.presentation.screen.exercise

import com.sydarex.temly.domain.entity.Card
import kotlin.jvm.internal.MutablePropertyReference1Impl

object LearnedProperty : MutablePropertyReference1Impl(Card::class.java, "isLearned", "isLearned()Z", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Card).isLearned
    override fun set(receiver: Any?, value: Any?) { (receiver as Card).isLearned = value as Boolean }
}
