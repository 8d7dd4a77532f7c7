/*
 * Holds a reference to a Deck's exercisePreference property that can be used as a getter function.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.cards.Deck

val ExercisePreferenceProperty = Deck::exercisePreference
