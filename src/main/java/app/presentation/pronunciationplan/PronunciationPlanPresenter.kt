/*
 * Turns the plan screen's actions into edits of the deck's pronunciation events. Opening the
 * dialog fills dialogState from the clicked event, or blanks it for adding. Type and delay input
 * change only dialogState. OK converts the dialog's choice into a PlaybackEvent and applies it
 * through changeEvents, which edits a copy of the list and then either saves it as a new plan or
 * replaces the events of the deck's own plan. onActive runs the long-term saver and hands both
 * states to their holders.
 */
package app.presentation.pronunciationplan

import app.cards.PlaybackEvent
import app.cards.PronunciationSchedule
import app.cards.schedule.CardUtils
import app.core.base.Action
import app.core.base.Navigator
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.deck.settings.DeckSettings
import com.soywiz.klock.seconds
import com.sydarex.temly.presentation.screen.pronunciationplan.PronunciationEventType

/**
 * Positions in these events are indexes into the plan's current event list.
 */
sealed class PronunciationPlanEvent {
    object AddClicked : PronunciationPlanEvent()
    class EventClicked(val position: Int) : PronunciationPlanEvent()
    class RemoveClicked(val position: Int) : PronunciationPlanEvent()
    class TypeSelected(val type: PronunciationEventType) : PronunciationPlanEvent()
    class DelayInput(val text: String) : PronunciationPlanEvent()
    object OkClicked : PronunciationPlanEvent()
    object TipClosed : PronunciationPlanEvent()
}

/**
 * The deck's pronunciation plan: events are added and edited in the event dialog, and removed.
 * Silence speaks the question, Marker the answer. The default plan is never changed in place.
 */
class PronunciationPlanPresenter(
    private val deckSettings: DeckSettings,
    private val screenState: PronunciationScreenState,
    private val dialogState: PronunciationDialogState,
    private val navigator: Navigator,
    private val longTermStateSaver: Action,
    private val screenStateHolder: StateHolder<PronunciationScreenState>,
    private val dialogStateHolder: StateHolder<PronunciationDialogState>,
) : BaseStore<PronunciationPlanEvent, Nothing>() {

    override fun onActive() {
        longTermStateSaver.execute()
        screenStateHolder.setState(screenState)
        dialogStateHolder.setState(dialogState)
    }

    /**
     * This is read from the deck on every use, so it reflects a plan that savePronunciationPlan
     * has replaced.
     */
    private val events get() = deckSettings.deck().exercisePreference.pronunciationPlan.pronunciationEvents

    override fun handleEvent(event: PronunciationPlanEvent) {
        when (event) {
            PronunciationPlanEvent.AddClicked -> openDialog(DialogPurpose.ToAddNewPronunciationEvent, null)
            is PronunciationPlanEvent.EventClicked ->
                openDialog(DialogPurpose.ToChangePronunciationEvent(event.position), events[event.position])
            is PronunciationPlanEvent.RemoveClicked ->
                changeEvents { it.removeAt(event.position) }
            is PronunciationPlanEvent.TypeSelected -> dialogState.selectedRadioButton = event.type
            is PronunciationPlanEvent.DelayInput -> dialogState.delayInput = event.text
            PronunciationPlanEvent.OkClicked -> saveDialogEvent()
            PronunciationPlanEvent.TipClosed -> screenState.tip = null
        }
    }

    private fun openDialog(purpose: DialogPurpose, current: PlaybackEvent?) {
        dialogState.dialogPurpose = purpose
        dialogState.selectedRadioButton = when (current) {
            PlaybackEvent.Silence -> PronunciationEventType.SpeakQuestion
            PlaybackEvent.Marker -> PronunciationEventType.SpeakAnswer
            is PlaybackEvent.Delay -> PronunciationEventType.Delay
            null -> null
        }
        // Only a Delay fills the field, with its whole seconds. For example, a 90-second delay
        // shows "90", while other events and adding show an empty field.
        dialogState.delayInput = (current as? PlaybackEvent.Delay)?.timeSpan?.seconds?.toInt()?.toString() ?: ""
        // The dialog is given the same dialogState object that the presenter keeps changing.
        navigator.showDialog { dialogState }
    }

    /**
     * A delay needs a positive number of seconds; otherwise nothing is saved and the dialog stays.
     */
    private fun saveDialogEvent() {
        val newEvent = when (dialogState.selectedRadioButton) {
            PronunciationEventType.SpeakQuestion -> PlaybackEvent.Silence
            PronunciationEventType.SpeakAnswer -> PlaybackEvent.Marker
            PronunciationEventType.Delay -> {
                // For example, "5" gives a 5-second Delay, while "0", "-3" or "abc" return here.
                val seconds = dialogState.delayInput.toIntOrNull()?.takeIf { it > 0 } ?: return
                PlaybackEvent.Delay(seconds.seconds)
            }
            // With no type chosen, nothing is saved and the purpose is kept.
            null -> return
        }
        when (val purpose = dialogState.dialogPurpose) {
            DialogPurpose.ToAddNewPronunciationEvent -> changeEvents { it.add(newEvent) }
            is DialogPurpose.ToChangePronunciationEvent -> changeEvents { it[purpose.position] = newEvent }
            null -> return
        }
        // The purpose is cleared only after the events have been changed, so every early return
        // above leaves the dialog's state untouched.
        dialogState.dialogPurpose = null
    }

    private inline fun changeEvents(change: (MutableList<PlaybackEvent>) -> Unit) {
        val plan = deckSettings.deck().exercisePreference.pronunciationPlan
        // The change runs on a copy, and the whole new list is then assigned or saved, so the
        // plan's existing list is never mutated.
        val newEvents = plan.pronunciationEvents.toMutableList().also(change)
        // A plan that shares the default plan's ownerId is not edited. Instead a new plan with a
        // fresh id and the changed list is saved for the deck. For example, the first removal on a
        // deck that uses the default plan saves a new plan without that event.
        if (plan.ownerId == PronunciationSchedule.default.ownerId) {
            deckSettings.savePronunciationPlan(PronunciationSchedule(CardUtils.generateId(), newEvents))
        } else {
            plan.pronunciationEvents = newEvents
        }
    }
}
