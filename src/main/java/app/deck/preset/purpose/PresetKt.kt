/*
 * Classifies a preset by its id and name, and turns that class into a display label.
 */
package app.deck.preset.purpose

import android.content.Context
import com.sydarex.temly.R

internal fun Preset.isDefaultPreset() = id == 0L

internal fun Preset.isIndividualPreset() = !isUnsaved() && !isDefaultPreset() && !hasName()

internal fun Preset.isUnsaved() = id == null

internal fun Preset.hasName() = name.isNotEmpty()

/**
 * Branches are checked in order: null id, then id 0, then empty name. Any other name is quoted,
 * e.g. 'Fast'.
 */
internal fun Preset.describePresetName(context: Context) = when {
    isUnsaved() -> context.getString(R.string.off)
    isDefaultPreset() -> context.getString(R.string.preset_name_default)
    isIndividualPreset() -> context.getString(R.string.preset_name_individual)
    else -> "'$name'"
}
