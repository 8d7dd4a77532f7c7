/*
 * Holds a reference to an ExerciseState's currentPosition property that can be used as a getter
 * function.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.quiz.hint.Exercise

val CurrentPositionProperty = Exercise.ExerciseState::currentPosition
