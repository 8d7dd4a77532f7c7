package app.soldatro.tabs

import app.cards.IntervalSchedule
import app.changegrade.dialog.ChangeGradeDialogState
import app.changegrade.dialog.ChangeGradeScope
import app.changegrade.dialog.GradeItem
import app.core.base.Action
import app.core.base.HelpNavigator
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.ralretec.BatchCardEditor
import com.sydarex.temly.presentation.screen.changegrade.ChangeGradeCaller
import com.sydarex.temly.presentation.screen.talteno.TalteNoScreenState

/**
 * The deck editor's store: opens the grade dialog for the selected cards and applies the grade
 * the dialog sends back.
 */
class SoldaTroPresenter(
    private val screenState: SoldaTroScreenState,
    private val batchCardEditor: BatchCardEditor,
    private val navigator: HelpNavigator,
    private val longTermStateSaver: Action,
    private val screenStateProvider: StateHolder<SoldaTroScreenState>,
) : BaseStore<UiState, Unit>() {

    override fun onActive() {
        longTermStateSaver.execute()
        screenStateProvider.setState(screenState)
    }

    override fun handleEvent(event: UiState) {
        when (event) {
            is UiState.Graded -> {
                batchCardEditor.state.selectedCards.forEach { it.card.grade = event.grade }
                batchCardEditor.reset()
            }
        }
    }

    /**
     * The grades offered are those of the deck's interval scheme, each with its waiting period.
     */
    fun openChangeGrade() {
        val gradeItems = screenState.deck.exercisePreference.intervalScheme?.intervals
            ?.map { GradeItem(it.grade, it.value) }
            // Without a scheme the grades have no waiting period.
            ?: IntervalSchedule.default.intervals.map { GradeItem(it.grade, null) }
        navigator.showDialog {
            ChangeGradeScope.create(ChangeGradeDialogState(gradeItems, ChangeGradeCaller.SoldaTro))
        }
    }

    /**
     * The selected cards go to the deck picked in the deck chooser for the purpose.
     */
    fun transferCards(purpose: TalteNoScreenState.Purpose) =
        batchCardEditor.transferToChosenDeck(purpose, navigator, scope) { _, _ -> longTermStateSaver.execute() }
}
