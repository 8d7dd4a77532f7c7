/*
 * Writes fullscreen flag changes back to storage. Each ValueChange for one of the three
 * FullscreenPreference properties is stored as "true" or "false" text in row 13, 14 or 15, the
 * rows SettingsLoader reads.
 */
package app.settings.store

import app.core.base.fullscreen.FullscreenPreference
import app.db.ValueQueries
import app.diff.ChangeEvents.Change.ValueChange
import app.pronunciation.sync.EventHandler
import app.diff.ChangeEvents.Change
import app.AppDatabase

class SettingsWriter(database: AppDatabase) : EventHandler {

	private val settings: ValueQueries = database.valueQueries()

	override fun handle(change: Change) {
		when (change) {
			is ValueChange<*> -> {
				// Other changes and properties are ignored, and the as Boolean cast throws if a
				// matching change carries a non-Boolean value.
				@Suppress("UNCHECKED_CAST") when {
					change.property == FullscreenPreference::isEnabledInExercise -> {
						val value = change.value as Boolean
						settings.insert(13L, value.toString())
					}

					change.property == FullscreenPreference::isEnabledInCardPlayer -> {
						val value = change.value as Boolean
						settings.insert(14L, value.toString())
					}

					change.property == FullscreenPreference::isEnabledInOtherPlaces -> {
						val value = change.value as Boolean
						settings.insert(15L, value.toString())
					}
				}
			}
		}
	}
}
