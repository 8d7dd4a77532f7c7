package com.sydarex.temly.presentation.screen.home

import app.deck.selection.DeckListTitle
import com.sydarex.temly.domain.entity.DeckList

/**
 * deckListName is null when no deck list is selected.
 */
internal fun mapSelectionState(
    displayDecksAvailableForExercise: Boolean,
    selectedDeckList: DeckList?,
): DeckListTitle = DeckListTitle(
    onlyDecksAvailableForExercise = displayDecksAvailableForExercise,
    deckListName = selectedDeckList?.name,
)
