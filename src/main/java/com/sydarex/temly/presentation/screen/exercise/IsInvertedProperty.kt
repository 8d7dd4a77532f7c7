/*
 * Holds a reference to an ExerciseCard.Base's isInverted property that can be used as a getter
 * function.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.quiz.hint.ExerciseCard

val IsInvertedProperty = ExerciseCard.Base::isInverted
