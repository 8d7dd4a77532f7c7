/*
 * Gives a mutable property reference to decks on GlobalState, reading and writing the field
 * through casts on an untyped receiver.
 */
package com.sydarex.temly.presentation.screen.home

import app.diff.CopyableCollection
import app.cards.Deck
import app.cards.GlobalState
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object DecksProperty : MutablePropertyReference1Impl(GlobalState::class.java, "decks", "getDecks()Lcom/sydarex/temly/domain/architecturecomponents/CopyableCollection;", 0) {
  /**
   * A receiver of any other type throws ClassCastException.
   */
  override fun get(receiver: Any?): Any? = (receiver as GlobalState).decks

  /**
   * The cast allows null, and its element type is unchecked at runtime.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as GlobalState).decks = value as CopyableCollection<Deck>?
  }
}
