/*
 * Holds a reference to an ExercisePreference's pronunciation property that can be used as a getter
 * function.
 */
package com.sydarex.temly.presentation.screen.exercise

import com.sydarex.temly.domain.entity.ExercisePreference

val PronunciationProperty = ExercisePreference::pronunciation
