package app.intervals.di

import app.core.base.Action
import app.core.base.Navigator
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.deck.settings.DeckSettings
import app.deck.settings.ScheduleEditor
import app.help.state.HelpArticleState
import app.help.state.HelpDiScope
import app.intervals.di.modifyinterval.ModifyIntervalScope
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle
import com.sydarex.temly.presentation.screen.intervals.DisplayedInterval
import com.sydarex.temly.presentation.screen.intervals.modifyinterval.ModifyIntervalDialogState

/**
 * Handles the intervals screen: Good opens the help article, Rated(grade) the dialog that modifies
 * the interval of that grade, Again adds an interval, Hard removes one, Easy turns the interval
 * scheme off or back on, None closes the tip.
 */
class IntervalsPresenter(
    private val dispatcher: DeckSettings.State,
    private val repository: ScheduleEditor,
    private val initialState: TipEditorState,
    private val navigator: Navigator,
    private val talkie: Action,
    private val stateHolder: StateHolder<TipEditorState>,
) : BaseStore<TipRating, Nothing>() {

    /**
     * Long-term changes are written first, then the screen state is kept for a later restore.
     */
    override fun onActive() {
        talkie.execute()
        stateHolder.setState(initialState)
    }

    override fun handleEvent(event: TipRating) {
        val schedule = dispatcher.deck.exercisePreference.intervalScheme
        when (event) {
            TipRating.Good -> navigator.openScreen {
                HelpDiScope.create(HelpArticleState(HelpArticle.GradesAndIntervals))
            }
            is TipRating.Rated -> {
                val span = schedule?.intervals?.firstOrNull { it.grade == event.grade }?.value ?: return
                navigator.showDialog {
                    ModifyIntervalScope.create(ModifyIntervalDialogState(event.grade, DisplayedInterval.from(span)))
                }
            }
            // The new interval starts as long as the last one; the dialog changes it.
            TipRating.Again -> schedule?.intervals?.lastOrNull()?.let { repository.addSpan(it.value) }
            TipRating.Hard -> repository.dropLast()
            TipRating.Easy -> if (schedule == null) repository.restore() else repository.backup()
            TipRating.None -> initialState.tip = null
        }
    }

    fun onCleared() = dispose()
}
