/*
 * Defines two labels a card can carry: Learned and Expired.
 */
package com.sydarex.temly.presentation.screen.exercise.exercisecard

enum class CardLabel {
    Learned,
    Expired
}
