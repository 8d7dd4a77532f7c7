/*
 * Five display states for an answer variant, telling selected from unselected correct and wrong
 * answers.
 */
package com.sydarex.temly.presentation.screen.exercise.exercisecard.quiz

enum class VariantStatus {
    WaitingForAnswer,
    Correct,
    CorrectButNotSelected,
    Wrong,
    WrongButNotSelected,
}
