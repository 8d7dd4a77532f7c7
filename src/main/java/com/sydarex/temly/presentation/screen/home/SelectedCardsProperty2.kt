/*
 * Gives a mutable property reference to selectedCards on BatchCardEditorState through casts on an
 * untyped receiver.
 */
package com.sydarex.temly.presentation.screen.home

import app.ralretec.EditableCard
import com.sydarex.temly.domain.schedule.edit.batch.BatchCardEditorState
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SelectedCardsProperty2 : MutablePropertyReference1Impl(BatchCardEditorState::class.java, "selectedCards", "getSelectedCards()Ljava/util/Collection;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as BatchCardEditorState).selectedCards

  /**
   * The cast to Collection<EditableCard> checks only the collection type; its element type is not
   * checked at runtime.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as BatchCardEditorState).selectedCards = value as Collection<EditableCard>
  }
}
