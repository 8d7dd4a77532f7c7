/*
 * Holds the exercise preferences as observable properties, each starting from its constructor
 * value; copy() builds a new instance from the current values, and the companion supplies the
 * default prefilter mode.
 */
package app.renmedor

import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry

/**
 * The exercise preferences.
 */
class RenmeDor(
    cardPrefilterMode: CardPrefilterMode,
    showProgressBar: Boolean,
    showTextOfCardPosition: Boolean,
    vibrateOnWrongAnswer: Boolean,
    goToNextCardAfterMarkingAsLearned: Boolean,
    askToQuit: Boolean,
) : FlowMakerWithRegistry<RenmeDor>() {
    var cardPrefilterMode by flowOf(cardPrefilterMode)
    var showProgressBar by flowOf(showProgressBar)
    var showTextOfCardPosition by flowOf(showTextOfCardPosition)
    var vibrateOnWrongAnswer by flowOf(vibrateOnWrongAnswer)
    var goToNextCardAfterMarkingAsLearned by flowOf(goToNextCardAfterMarkingAsLearned)
    var askToQuit by flowOf(askToQuit)

    /**
     * The arguments follow the constructor's order, so a new preference must be added both there
     * and here.
     */
    override fun copy() = RenmeDor(
        cardPrefilterMode,
        showProgressBar,
        showTextOfCardPosition,
        vibrateOnWrongAnswer,
        goToNextCardAfterMarkingAsLearned,
        askToQuit,
    )

    companion object {
        // With 100, the filter shows for a selection of 101 cards or more.
        val defaultCardPrefilterMode: CardPrefilterMode = CardPrefilterMode.ShowFilterWhenCardsMoreThan(100)
    }
}
