/*
 * Base class for preset view models. Subclasses supply presets, name lists and name checks, and
 * selectedPreset is worked out from presets.
 */
package com.sydarex.temly.presentation.screen.soldatro.decksettings.preset

import app.deck.preset.purpose.Preset
import com.sydarex.temly.domain.entity.NameCheckResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

abstract class SkeletalPresetViewModel{
    abstract val presets: Flow<List<Preset>>
    abstract val presetNamesForId: Flow<List<String>>
    abstract val nameCheckResult: Flow<NameCheckResult>


    val selectedPreset: Flow<Preset> get() = presets.map {
        // first throws NoSuchElementException when no preset in the emitted list is selected.
        it.first { it.isSelected }
    }
    abstract val selectedPresetName: String?
}
