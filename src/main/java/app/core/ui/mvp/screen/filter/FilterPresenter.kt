/*
 * Turns filter inputs into changes of the shared autoplay filter state. The three toggles flip
 * booleans, the grade range is written into the filter, and the bound clicks open the interval
 * dialog through the navigator. Starting builds the player's queue from the matching cards, or
 * sends NoMatches when none match.
 */
package app.core.ui.mvp.screen.filter

import app.cards.schedule.CardUtils
import app.core.base.Action
import app.core.base.HelpNavigator
import app.core.presenter.BaseStore
import app.player.di.PlayerScope
import c.d.a.f.b.intervalfilter.FilterDialogScope
import c.d.a.f.b.intervalfilter.FilterDialogState
import com.soywiz.klock.days
import com.sydarex.temly.domain.schedule.player.PlayerEditor
import com.sydarex.temly.domain.schedule.player.PlayerItem
import com.sydarex.temly.presentation.screen.intervals.DisplayedInterval
import com.sydarex.temly.presentation.screen.lasttested.LastTestedFilterDialogCaller

/**
 * The card filter for autoplay's store: the toggles and bounds change the filter; starting plays
 * the matching cards, or says there are none.
 */
class FilterPresenter(
    private val state: AutoplayFilterState,
    private val navigator: HelpNavigator,
    private val longTermStateSaver: Action,
) : BaseStore<FilterAction, FilterPresenter.FilterState>() {

    /**
     * The only command this store sends to the view.
     */
    sealed class FilterState {
        object NoMatches : FilterState()
    }

    override fun onActive() {
        // Runs the startup task when the store becomes active.
        longTermStateSaver.execute()
    }

    override fun handleEvent(event: FilterAction) {
        when (event) {
            FilterAction.AvailableForExerciseClick ->
                state.isAvailableForExerciseIncluded = !state.isAvailableForExerciseIncluded
            FilterAction.AwaitingClick -> state.isAwaitingIncluded = !state.isAwaitingIncluded
            FilterAction.LearnedClick -> state.isLearnedIncluded = !state.isLearnedIncluded
            is FilterAction.GradeRangeChange -> state.filter.gradeRange = event.gradeRange
            FilterAction.LastTestedFromClick -> showIntervalDialog(true)
            FilterAction.LastTestedToClick -> showIntervalDialog(false)
            FilterAction.StartPlayingClick -> startPlaying()
        }
    }

    private fun startPlaying() {
        // matchingCards keeps deck order and applies the filter's limit, so the queue plays the
        // cards in that order.
        val cards = state.matchingCards()
        if (cards.isEmpty()) {
            // Nothing opens when no card matches, for example when all three kinds are switched
            // off.
            sendCommand(FilterState.NoMatches)
            return
        }
        val items = cards.map { (card, deck) -> PlayerItem(card, deck) }
        navigator.openScreen { PlayerScope.createForState(PlayerEditor.ExerciseQuestionState(items)) }
    }

    // An unset bound opens the dialog on 7 days, with zero time (or now) selected.
    private fun showIntervalDialog(isFrom: Boolean) {
        // The navigator runs this lambda later on its dispatcher, so the bound is read when the
        // dialog is built, not at the click.
        navigator.openIntervalFilter {
            val span = if (isFrom) state.filter.lastTestedFromTimeAgo else state.filter.lastTestedToTimeAgo
            val interval = DisplayedInterval.ofDuration(span ?: CardUtils.ofDuration(7.days))
            // isZeroTimeSelected is true exactly when the bound is unset.
            FilterDialogScope.createWithState(
                FilterDialogState(isFrom, span == null, interval, LastTestedFilterDialogCaller.CardFilterForAutoplay)
            )
        }
    }
}
