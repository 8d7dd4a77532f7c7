/*
 * Exposes PlayerItem.isAnswerDisplayed as a property reference, and the descriptor uses
 * isAnswerDisplayed()Z, the Boolean getter name without a get prefix.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.domain.schedule.player.PlayerItem
import kotlin.jvm.internal.MutablePropertyReference1Impl

private object IsAnswerDisplayedProperty : MutablePropertyReference1Impl(
    PlayerItem::class.java,
    "isAnswerDisplayed",
    "isAnswerDisplayed()Z",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as PlayerItem).isAnswerDisplayed
    /**
     * A non-Boolean value throws on the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as PlayerItem).isAnswerDisplayed = value as Boolean
    }
}
