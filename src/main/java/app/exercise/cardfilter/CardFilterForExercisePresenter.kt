package app.exercise.cardfilter

import app.cards.GlobalState
import app.core.base.Action
import app.core.base.HelpNavigator
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.cards.schedule.CardUtils
import app.exercise.adapter.ExerciseSnapshot
import app.exercise.cardfilter.limit.CardLimitDialogState
import app.exercise.cardfilter.limit.CardLimitScope
import c.d.a.f.b.intervalfilter.FilterDialogScope
import c.d.a.f.b.intervalfilter.FilterDialogState
import app.quiz.hint.CardFilter
import app.quiz.hint.DeckSession
import com.sydarex.temly.presentation.screen.intervals.DisplayedInterval
import com.sydarex.temly.presentation.screen.lasttested.LastTestedFilterDialogCaller
import com.soywiz.klock.days

/**
 * Сохраняет настройки фильтрации карт для упражнения.
 *
 * @param exerciseStateCreator для получения количества карт.
 * @param cardFilter для сохранения данных фильтрации.
 * @param navigator для открытия дополнительных диалогов.
 * @param globalState для получения лимита карт.
 * @param longTermStateSaver для сохранения долгосрочного состояния фильтрации.
 * @param exerciseCreatorStateProvider для сохранения краткосрочного состояния фильтрации.
 */
class CardFilterForExercisePresenter internal constructor(
  private val exerciseStateCreator: DeckSession,
  private val cardFilter: CardFilter,
  private val navigator: HelpNavigator,
  private val globalState: GlobalState,
  private val longTermStateSaver: Action,
  private val exerciseCreatorStateProvider: StateHolder<DeckSession.State>
) : BaseStore<CardFilterEvent, CardFilterForExercisePresenter.Output>() {
  /**
   * Each activation copies the current session state into the short-term holder, so a scope later
   * rebuilt through createScope() can restore it from settingsStore.state.
   */
  override fun onActive() {
    longTermStateSaver.execute()
    exerciseCreatorStateProvider.setState(exerciseStateCreator.state)
  }

  override fun handleEvent(event: CardFilterEvent) {
    when (event) {
      CardFilterEvent.ShowLimitDialog   -> navigator.openCardLimit {
        // -1 означает отсутствие лимита
        val isNoLimit = globalState.cardFilter.limit == -1
        // A limit of -1 means no limit, so "-1" is never shown; the dialog is prefilled with "100"
        // and isNoLimit carries the real flag.
        val dialogText = when (isNoLimit) {
          true  -> "100"
          false -> globalState.cardFilter.limit.toString()
        }
        // The limit is read when the dialog opens, so later changes to it are not reflected in
        // this state.
        CardLimitScope.create(CardLimitDialogState(isNoLimit, dialogText))
      }

      is CardFilterEvent.GradeRangeChanged -> {
        // This writes straight into the shared card filter, so the change is visible outside this
        // screen at once.
        cardFilter.gradeRange = event.gradeRange
      }

      // The flag picks the bound: true edits fromDate and false edits toDate.
      CardFilterEvent.ShowFromDate      -> showIntervalDialog(true)
      CardFilterEvent.ShowToDate        -> showIntervalDialog(false)
      CardFilterEvent.ShowLastTested    -> {
        // With no cards, no snapshot is opened and ReturnToExercise is sent instead.
        when (exerciseStateCreator.hasCards()) {
          true -> navigator.openSnapshot {
            ExerciseSnapshot.create(exerciseStateCreator.buildSession())
          }

          false -> sendCommand(Output.ReturnToExercise)
        }
      }
    }
  }

  private fun showIntervalDialog(isFrom: Boolean) {
    navigator.openIntervalFilter {
      // Дата, которая будет отображаться в качестве значения по умолчанию в диалоговом окне
      val span = when (isFrom) {
        true  -> cardFilter.lastTestedFromTimeAgo
        false -> cardFilter.lastTestedToTimeAgo
      }
      // The dialog still gets a default interval, and this flag records that the bound was
      // actually unset.
      val isInitiallyNoDate = span == null
      val dateToSet = span?.let { DisplayedInterval.ofDuration(it) }
        // Стандартное значение, если граница не задана.
        ?: DisplayedInterval.ofDuration(CardUtils.ofDuration(7.days))

      // This marks the dialog state as opened from this screen.
      val hpCaller = LastTestedFilterDialogCaller.CardFilterForExercise
      FilterDialogScope.createWithState(FilterDialogState(isFrom, isInitiallyNoDate, dateToSet, hpCaller))
    }
  }

  sealed class Output {
    object ReturnToExercise : Output()
  }
}
