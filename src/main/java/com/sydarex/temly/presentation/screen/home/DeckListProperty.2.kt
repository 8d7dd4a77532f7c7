/*
 * Gives a mutable property reference to deckList on CardTransferPlan, reading and writing it
 * through casts on an untyped receiver.
 */
package com.sydarex.temly.presentation.screen.home

import com.sydarex.temly.domain.entity.DeckList
import app.deck.selection.CardTransferPlan
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object DeckListProperty : MutablePropertyReference1Impl(CardTransferPlan::class.java, "deckList", "getDeckList()Lcom/sydarex/temly/domain/entity/DeckList;", 0) {
  /**
   * A receiver that is not a CardTransferPlan throws ClassCastException.
   */
  override fun get(receiver: Any?): Any? = (receiver as CardTransferPlan).deckList

  /**
   * The value is cast to a non-null DeckList, so passing null throws instead of clearing the
   * field.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as CardTransferPlan).deckList = value as DeckList
  }
}
