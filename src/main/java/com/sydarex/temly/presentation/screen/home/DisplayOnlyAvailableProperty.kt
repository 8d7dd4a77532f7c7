/*
 * Module-internal reference to CardTransferPlan.displayOnlyDecksAvailableForExercise, usable as a
 * getter function.
 */
package com.sydarex.temly.presentation.screen.home

import app.deck.selection.CardTransferPlan

internal val displayOnlyDecksAvailableForExerciseProperty =
    CardTransferPlan::displayOnlyDecksAvailableForExercise
