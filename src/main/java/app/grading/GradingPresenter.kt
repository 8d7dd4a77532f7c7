/*
 * The screen's events map to opening the help article, opening a choice dialog, toggling askAgain
 * and clearing the tip. screenState.dialogPurpose carries state from one event to the next. It is
 * set when a dialog opens and read when GradeChanged arrives, so a grade change only applies after
 * a dialog was opened. Every change goes through changeGrading, which never writes into the
 * default grading.
 */
package app.grading

import app.cards.GradeSettings
import app.cards.IntMapper
import app.cards.isDefaultGrading
import app.cards.schedule.CardUtils
import app.core.base.Action
import app.core.base.Navigator
import app.core.presenter.BaseStore
import app.deck.settings.DeckSettingsRepository
import app.help.state.HelpArticleState
import app.help.state.HelpDiScope
import com.sydarex.temly.domain.entity.GradeChangeOnCorrectAnswer
import com.sydarex.temly.domain.entity.GradeChangeOnWrongAnswer
import com.sydarex.temly.presentation.screen.grading.GradingScreenState
import com.sydarex.temly.presentation.screen.grading.GradingScreenState.DialogPurpose
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle

/**
 * Handles the grading screen (see GradingFragment for which button posts which action): the help
 * article, the choice dialog of each grade change, asking again and the tip. A grade change
 * chosen in the dialog goes to the grade change the dialog was opened for.
 */
class GradingPresenter(
    private val repository: DeckSettingsRepository,
    private val screenState: GradingScreenState,
    private val navigator: Navigator,
    private val longTermStateSaver: Action,
) : BaseStore<GradeChangeAction, Nothing>() {

    override fun onActive() {
        longTermStateSaver.execute()
    }

    override fun handleEvent(event: GradeChangeAction) {
        when (event) {
            GradeChangeAction.Dismissed -> navigator.openScreen {
                HelpDiScope.create(HelpArticleState(HelpArticle.GradesAndIntervals))
            }
            // The event names do not describe their purpose. For example, Confirmed opens the
            // dialog for the first correct answer and Closed opens the one for the repeated wrong
            // answer.
            GradeChangeAction.Confirmed -> openDialog(DialogPurpose.ToChangeGradingOnFirstCorrectAnswer)
            GradeChangeAction.Loading -> openDialog(DialogPurpose.ToChangeGradingOnFirstWrongAnswer)
            GradeChangeAction.Failed -> openDialog(DialogPurpose.ToChangeGradingOnRepeatedCorrectAnswer)
            GradeChangeAction.Closed -> openDialog(DialogPurpose.ToChangeGradingOnRepeatedWrongAnswer)
            // Idle and Saved set askAgain on and off through the same copy-on-default path.
            GradeChangeAction.Idle -> changeGrading { it.askAgain = true }
            GradeChangeAction.Saved -> changeGrading { it.askAgain = false }
            GradeChangeAction.Reset -> screenState.tip = null
            is GradeChangeAction.GradeChanged -> onGradeChanged(event.gradeChange)
        }
    }

    /**
     * The dialog's destination is found by the purpose's class.
     */
    private fun openDialog(purpose: DialogPurpose) {
        // Set before the dialog is shown, so that the later GradeChanged knows which field to
        // write.
        screenState.dialogPurpose = purpose
        navigator.showDialog { purpose }
    }

    private fun onGradeChanged(gradeChange: IntMapper) {
        // The purpose picks the field to write. The cast throws ClassCastException if the posted
        // change has the wrong type for that field, for example a wrong-answer change posted for a
        // correct-answer purpose.
        when (screenState.dialogPurpose) {
            DialogPurpose.ToChangeGradingOnFirstCorrectAnswer ->
                changeGrading { it.onFirstCorrectAnswer = gradeChange as GradeChangeOnCorrectAnswer }
            DialogPurpose.ToChangeGradingOnFirstWrongAnswer ->
                changeGrading { it.onFirstWrongAnswer = gradeChange as GradeChangeOnWrongAnswer }
            DialogPurpose.ToChangeGradingOnRepeatedCorrectAnswer ->
                changeGrading { it.onRepeatedCorrectAnswer = gradeChange as GradeChangeOnCorrectAnswer }
            DialogPurpose.ToChangeGradingOnRepeatedWrongAnswer ->
                changeGrading { it.onRepeatedWrongAnswer = gradeChange as GradeChangeOnWrongAnswer }
            // With no dialog open, the change is ignored and the purpose stays null.
            null -> return
        }
        // Cleared after a change is applied, so a second GradeChanged without reopening the dialog
        // is ignored.
        screenState.dialogPurpose = null
    }

    /**
     * The default grading is never changed in place: the deck gets a changed copy of its own.
     */
    private inline fun changeGrading(change: (GradeSettings) -> Unit) {
        // Read from the preference of the deck currently open in DeckSettings.
        val grading = repository.grading()
        if (grading.isDefaultGrading()) {
            // The copy has a fresh id and the default's five values.
            val copy = GradeSettings(
                CardUtils.generateId(),
                grading.onFirstCorrectAnswer,
                grading.onFirstWrongAnswer,
                grading.askAgain,
                grading.onRepeatedCorrectAnswer,
                grading.onRepeatedWrongAnswer,
            )
            // The change is applied before saving, so the saved copy already carries it.
            // DeckSettings.saveGrading first gives a deck that is on the default preset its own
            // preference, so the default preset's grading is not overwritten.
            change(copy)
            repository.saveGrading(copy)
        } else {
            // Changed in place with no save call, so every preference holding this same
            // GradeSettings object sees the change.
            change(grading)
        }
    }

    /**
     * Ends the store through BaseStore.dispose.
     */
    fun release() = dispose()
}
