package com.sydarex.temly.domain.interactor.exercise.example

import kotlinx.serialization.Serializable

/**
 * Which deck settings the example exercise demonstrates; it decides the example's cards and rules.
 */
@Serializable
enum class ExerciseExamplePurpose {
    ToDemonstrateGradingSettings,
    ToDemonstratePronunciationSettings,
    ToDemonstrateTimerSettings,
}
