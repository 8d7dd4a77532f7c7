/*
 * Reads setting rows 13, 14 and 15 and turns them into the three fullscreen flags of a
 * FullscreenPreference.
 */
package app.settings.store

import app.core.base.StateProvider
import app.core.base.fullscreen.FullscreenPreference
import app.AppDatabase

class SettingsLoader(
	private val database: AppDatabase
) :
	StateProvider<FullscreenPreference> {

	override fun getState(): FullscreenPreference {
		val valueMap = database.valueQueries().getByIds(listOf(13L, 14L, 15L)).executeAsList().associate {
			it.key to it.value
		}
		// A missing row or null value gives false, as does any text other than "true" in any case.
		val enabledInExercise = valueMap[13]?.toBoolean() ?: false
		val enabledInCardPlayer = valueMap[14]?.toBoolean() ?: false
		val enabledInOtherPlaces = valueMap[15]?.toBoolean() ?: false
		return FullscreenPreference(
			enabledInExercise,
			enabledInCardPlayer,
			enabledInOtherPlaces
		)
	}
}
