package com.sydarex.temly.presentation.screen.home

import com.sydarex.temly.domain.entity.DeckList

/**
 * selectedTitle is null when no deck list is selected.
 */
internal fun mapSelectionState(
    displayDecksAvailableForExercise: Boolean,
    selectedDeckList: DeckList?,
): DeckListTitle = DeckListTitle(
    displayDecksAvailableForExercise = displayDecksAvailableForExercise,
    selectedTitle = selectedDeckList?.name,
)
