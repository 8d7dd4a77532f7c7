/*
 * Holds a reference to an ExerciseState's currentPosition property, the same property that
 * CurrentPositionProperty refers to.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.quiz.hint.Exercise

val CurrentPositionPropertyAlt = Exercise.ExerciseState::currentPosition
