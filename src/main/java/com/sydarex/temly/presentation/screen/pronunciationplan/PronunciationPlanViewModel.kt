package com.sydarex.temly.presentation.screen.pronunciationplan

import app.deck.settings.DeckSettings
import app.cards.Deck
import com.sydarex.temly.domain.entity.ExercisePreference
import app.cards.PlaybackEvent
import com.sydarex.temly.domain.entity.PronunciationPlan
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip
import app.presentation.pronunciationplan.PronunciationDialogState
import app.presentation.pronunciationplan.PronunciationEventItem
import app.presentation.pronunciationplan.PronunciationScreenState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

/*
 * ViewModel for the pronunciation plan screen.
 * Derives its state from the deck settings, screen and dialog states via flows.
 */
class PronunciationPlanViewModel(
    deckSettingsState: DeckSettings.State,
    screenState: PronunciationScreenState,
    private val dialogState: PronunciationDialogState,
) {
    // Tip from shared screen state
    val tip: Flow<Tip?> = screenState.flowOfProperty(PronunciationScreenState::tip)

    // Pronunciation events of the deck's plan mapped to UI items.
    // A speak event is flagged only when it occurs more than once; delays always are.
    val items: Flow<List<PronunciationEventItem>> =
        deckSettingsState.deck.flowOfProperty(Deck::exercisePreference)
            .flatMapLatest { it.flowOfProperty(ExercisePreference::pronunciationPlan) }
            .flatMapLatest { it.flowOfProperty(PronunciationPlan::pronunciationEvents) }
            .map { events ->
                val hasSilence = events.count { it == PlaybackEvent.Silence } > 1
                // Both counts are taken once per emitted list rather than once per item.
                val hasMarker = events.count { it == PlaybackEvent.Marker } > 1
                // The result keeps the order and length of events, so an empty plan yields an
                // empty list.
                events.map { event ->
                    PronunciationEventItem(
                        event = event,
                        hasDuplicate = when (event) {
                            // Every Silence in the list shares one flag, so [Silence, Delay,
                            // Silence] marks both silences, while a lone Silence stays false.
                            PlaybackEvent.Silence -> hasSilence
                            PlaybackEvent.Marker -> hasMarker
                            is PlaybackEvent.Delay -> true
                        }
                    )
                }
            }

    // Currently selected radio button from dialog state
    val selectedType: Flow<PronunciationEventType?> =
        dialogState.flowOfProperty(PronunciationDialogState::selectedRadioButton)

    // Current prompt text from dialog state
    val promptText: String
        get() = dialogState.delayInput

    // True when a speak event is selected, or a delay with a positive number
    val isSaveEnabled: Flow<Boolean> = dialogState.flow().map { dialogFields ->
        when (dialogFields.selectedRadioButton) {
            // With nothing selected, the prompt text is ignored.
            null -> false
            PronunciationEventType.SpeakQuestion, PronunciationEventType.SpeakAnswer -> true
            // toIntOrNull gives null for empty, non-numeric or out-of-range text, which counts as
            // 0 and keeps saving disabled; "0" and "-3" are rejected, "5" is accepted.
            PronunciationEventType.Delay -> (dialogFields.delayInput.toIntOrNull() ?: 0) > 0
        }
    }
}
