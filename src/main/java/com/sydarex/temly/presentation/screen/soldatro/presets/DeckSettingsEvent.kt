/*
 * Stateless singleton events, one per deck settings row, which DeckSettingsPresenter matches in
 * its when; a new row needs an object here and a branch there.
 */
package com.sydarex.temly.presentation.screen.soldatro.presets

/**
 * Taps on the rows of the deck settings tab.
 */
sealed class DeckSettingsEvent {
    object RandomClicked : DeckSettingsEvent()
    object PronunciationClicked : DeckSettingsEvent()
    object CardInversionClicked : DeckSettingsEvent()
    object QuestionDisplayClicked : DeckSettingsEvent()
    object TestingMethodClicked : DeckSettingsEvent()
    object IntervalsClicked : DeckSettingsEvent()
    object GradingClicked : DeckSettingsEvent()
    object MotivationalTimerClicked : DeckSettingsEvent()
    object PronunciationPlanClicked : DeckSettingsEvent()
}
