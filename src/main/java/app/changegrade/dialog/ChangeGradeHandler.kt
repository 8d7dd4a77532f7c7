/*
 * Handles the change-grade dialog's events. When a grade is picked, it posts that grade to the
 * event dispatcher of the screen that the state names as caller, wrapped in that screen's own
 * event type. The store emits no UI state of its own (Unit).
 */
package app.changegrade.dialog

import app.core.base.Action as LongTermStateSaver
import app.core.presenter.BaseStore
import app.deck.selection.AppServices
import app.deck.selection.TalteNoAction
import app.soldatro.tabs.SessionData
import app.soldatro.tabs.UiState
import app.search.results.ScreenFactory
import app.search.results.SearchEvent
import com.sydarex.temly.presentation.screen.changegrade.ChangeGradeCaller

class ChangeGradeHandler(
    private val dialogState: ChangeGradeDialogState,
    private val longTermStateSaver: LongTermStateSaver
) : BaseStore<ChangeGradeEvent, Unit>() {
    /**
     * When the store becomes active, it runs the injected action, which the scope wires to the app
     * bootstrapper.
     */
    override fun onActive() {
        longTermStateSaver.execute()
    }

    override fun handleEvent(event: ChangeGradeEvent) {
        when (event) {
            is ChangeGradeEvent.GradeSelected -> {
                // The chosen grade goes back to the screen that opened the dialog.
                when (dialogState.caller) {
                    // Each caller is reached through a different holder's shared instance and
                    // dispatcher, so the event lands only on the screen that opened the dialog.
                    ChangeGradeCaller.SoldaTro -> SessionData.instance.dispatcher.postEvent(
                        UiState.Graded(event.grade)
                    )

                    ChangeGradeCaller.Search -> ScreenFactory.instance.dispatcher.postEvent(
                        SearchEvent.GradeFilter(event.grade)
                    )

                    ChangeGradeCaller.HomeSearch -> AppServices.instance.dispatcher.postEvent(
                        TalteNoAction.Grade(grade = event.grade)
                    )

                    else -> Unit
                }
            }
        }
    }
}
