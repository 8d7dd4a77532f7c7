/*
 * Property reference to BatchCardEditorState.selectedCards, the same target as its two sibling
 * references.
 */
package com.sydarex.temly.presentation.screen.home

import app.core.main.domain.model.cards.edit.BatchCardEditorState

val selectedCardsMutableProperty = BatchCardEditorState::selectedCards
