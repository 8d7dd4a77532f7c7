package c.d.a.f.b.timersettings

import app.cards.Card2
import app.cards.Deck
import app.deck.settings.DeckSettings
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest

class TimerSettingsViewModel(
    deckSettingsState: DeckSettings.State,
    private val screenState: TimerSettingsScreenState,
) {
    val tip: Flow<Tip?> = screenState.flowOfProperty(TimerSettingsScreenState::tip)

    val isTimerEnabled: Flow<Boolean> = screenState.flowOfProperty(TimerSettingsScreenState::isTimerEnabled)

    // The text typed so far, as the screen shows it when it is opened again.
    val timeInput: String get() = screenState.timeInput

    // The deck's stored time for an answer, in seconds (0: the timer is off).
    val timeForAnswer: Flow<Int> =
        deckSettingsState.deck
            .flowOfProperty(Deck::exercisePreference)
            .flatMapLatest { it.flowOfProperty(Card2::timeForAnswer) }
}
