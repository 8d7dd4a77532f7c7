/*
 * Provides the preset dialog's exercise-preference data as flows. The preset list merges global
 * state's shared preferences, the deck's current preference and the default, keeps one per owner
 * id, and rebuilds whenever any of their names changes. Name checks follow the name being typed.
 * For the id marked for deletion, it lists the names of the decks using that preference.
 */
package com.sydarex.temly.presentation.screen.soldatro.decksettings

import app.cards.Deck
import com.sydarex.temly.domain.entity.ExercisePreference
import app.cards.GlobalState
import com.sydarex.temly.domain.entity.NameCheckResult
import app.cards.checkName
import app.deck.settings.DeckSettings
import app.deck.preset.purpose.Preset
import app.deck.preset.purpose.PresetDialogState
import com.sydarex.temly.presentation.screen.soldatro.decksettings.preset.SkeletalPresetViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

class ExercisePreferencePresetViewModel(
    private val presetDialogState: PresetDialogState,
    private val deckSettingsState: DeckSettings.State,
    private val globalState: GlobalState,
) : SkeletalPresetViewModel() {

    /**
     * distinctBy keeps the first entry per owner id, so a shared preference takes precedence over
     * the deck's own entry and the default when their ids match.
     */
    override val presets: Flow<List<Preset>> =
        combine(
            deckSettingsState.deck.flowOfProperty(Deck::exercisePreference),
            globalState.flowOfProperty(GlobalState::sharedExercisePreferences)
        ) { newPreference, existingPreferences ->
            // Shared preferences, the deck's own one and the default one, each id only once
            (existingPreferences + newPreference + ExercisePreference.default)
                .distinctBy(ExercisePreference::ownerId)
        }.flatMapLatest { cards ->
            combine(cards.map { it.flowOfProperty(ExercisePreference::name) }) {
                // The selection is read when each list is emitted, not collected as a flow; a
                // change of the deck's preference re-runs the outer combine, so the flag stays
                // current.
                val selected = deckSettingsState.deck.exercisePreference
                // Ties on name fall back to id, so two presets both named "Basic" with ids 3 and 1
                // list id 1 first.
                cards.map { Preset(it.ownerId, it.name, it.ownerId == selected.ownerId) }
                    .sortedWith(compareBy(Preset::name, Preset::id))
            }
        }

    override val nameCheckResult: Flow<NameCheckResult> =
        presetDialogState.flowOf(PresetDialogState::typedPresetName).map { checkName(it, globalState) }

    /**
     * The list is empty when no deck's preference has the marked owner id.
     */
    override val presetNamesForId: Flow<List<String>> =
        presetDialogState.flowOf(PresetDialogState::idToDelete).map { id ->
            globalState.decks.filter { it.exercisePreference.ownerId == id }.map { it.name }
        }

    /**
     * This is null when no shared preference has the id marked for deletion.
     */
    override val selectedPresetName: String?
        get() = globalState.sharedExercisePreferences.firstOrNull { it.ownerId == presetDialogState.idToDelete }?.name
}
