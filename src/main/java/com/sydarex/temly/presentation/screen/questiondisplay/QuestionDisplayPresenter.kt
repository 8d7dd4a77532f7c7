/*
 * Turns the question display screen's events into a deck settings write or the closing of its tip.
 * onActive runs the long-term state saver first and then hands the screen state to its holder.
 */
package com.sydarex.temly.presentation.screen.questiondisplay

import app.core.base.Action
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.deck.settings.DeckSettings

sealed class QuestionDisplayEvent {
    class QuestionDisplayedChosen(val isQuestionDisplayed: Boolean) : QuestionDisplayEvent()
    object TipClosed : QuestionDisplayEvent()
}

/**
 * Whether the exercise shows the question or only speaks it; the choice goes to the deck's settings.
 */
class QuestionDisplayPresenter(
    private val deckSettings: DeckSettings,
    private val screenState: QuestionDisplayScreenState,
    private val longTermStateSaver: Action,
    private val screenStateHolder: StateHolder<QuestionDisplayScreenState>,
) : BaseStore<QuestionDisplayEvent, Nothing>() {

    override fun onActive() {
        longTermStateSaver.execute()
        // In QuestionDisplayScope the holder is the same provider the state was read from.
        screenStateHolder.setState(screenState)
    }

    override fun handleEvent(event: QuestionDisplayEvent) {
        when (event) {
            is QuestionDisplayEvent.QuestionDisplayedChosen -> deckSettings.setQuestionDisplayed(event.isQuestionDisplayed)
            // The view model was built on this same state object, so it sees the tip set to null.
            QuestionDisplayEvent.TipClosed -> screenState.tip = null
        }
    }
}
