/*
 * Property reference to BatchCardEditorState.selectedCards, identical in target to the other two.
 */
package com.sydarex.temly.presentation.screen.home

import app.core.main.domain.model.cards.edit.BatchCardEditorState

val selectedCardsRefProperty = BatchCardEditorState::selectedCards
