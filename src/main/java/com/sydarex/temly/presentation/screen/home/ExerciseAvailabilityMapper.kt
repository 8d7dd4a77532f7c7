/*
 * True only when the exercise-only flag is set and the deck items list is empty.
 */
package com.sydarex.temly.presentation.screen.home

fun mapExerciseAvailability(
    displayDecksAvailableForExercise: Boolean,
    items: List<DeckListItem.Deck>,
): Boolean = displayDecksAvailableForExercise && items.isEmpty()
