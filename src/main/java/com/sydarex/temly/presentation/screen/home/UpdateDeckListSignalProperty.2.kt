/*
 * Gives a mutable property reference to updateDeckListSignal on HomeScreenState through casts on
 * an untyped receiver.
 */
package com.sydarex.temly.presentation.screen.home

import app.deck.selection.HomeScreenState
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UpdateDeckListSignalProperty : MutablePropertyReference1Impl(HomeScreenState::class.java, "updateDeckListSignal", "getUpdateDeckListSignal()Lkotlin/Unit;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as HomeScreenState).updateDeckListSignal

  /**
   * A null value or a receiver of another type throws on the cast.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as HomeScreenState).updateDeckListSignal = value as Unit
  }
}
