/*
 * Property reference to BatchCardEditorState.selectedCards, matching the mutable and ref variants'
 * target.
 */
package com.sydarex.temly.presentation.screen.home

import app.core.main.domain.model.cards.edit.BatchCardEditorState

val selectedCardsProperty = BatchCardEditorState::selectedCards
