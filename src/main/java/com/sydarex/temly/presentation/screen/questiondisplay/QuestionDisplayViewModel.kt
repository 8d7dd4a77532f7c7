/*
 * Exposes two flows for a question display screen: the current tip, read from the screen state,
 * and whether the question is displayed, read from the exercise preference of the deck held in the
 * deck settings state.
 */
package com.sydarex.temly.presentation.screen.questiondisplay

import app.cards.Deck
import com.sydarex.temly.domain.entity.ExercisePreference
import app.deck.settings.DeckSettings
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest

class QuestionDisplayViewModel(
    deckSettingsState: DeckSettings.State,
    screenState: QuestionDisplayScreenState,
) {
    /**
     * The tip is nullable, so collectors must also handle a screen state that has no tip.
     */
    val tipFlow: Flow<Tip?> = screenState.flowOfProperty(QuestionDisplayScreenState::tip)

    // Follows the deck's current exercise preference and re-subscribes whenever it is replaced
    val questionDisplayedFlow: Flow<Boolean> =
        deckSettingsState.deck
            .flowOfProperty(Deck::exercisePreference)
            .flatMapLatest {
                it.flowOfProperty(ExercisePreference::isQuestionDisplayed)
            }
}
