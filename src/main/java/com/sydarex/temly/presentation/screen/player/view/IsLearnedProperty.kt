/*
 * Exposes Card.isLearned as a property reference, and get and set cast the receiver to Card and
 * the value to Boolean.
 */
package com.sydarex.temly.presentation.screen.player.view

import app.cards.Card
import kotlin.jvm.internal.MutablePropertyReference1Impl

private object IsLearnedProperty : MutablePropertyReference1Impl(
    Card::class.java,
    "isLearned",
    "isLearned()Z",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Card).isLearned
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Card).isLearned = value as Boolean
    }
}
