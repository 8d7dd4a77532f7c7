package app.settings.exercise

import app.AppDatabase
import app.pronunciation.sync.EventHandler
import app.diff.ChangeEvents.Change
import app.diff.ChangeEvents.Change.ValueChange
import app.renmedor.CardPrefilterMode
import app.renmedor.RenmeDor
import kotlinx.serialization.json.Json

/**
 * Saves each changed exercise setting as a string under a fixed row key. The keys must match the
 * ones RenmeDorProvider reads.
 */
class RenmeDorSaver(
	database: AppDatabase,
	private val json: Json,
) : EventHandler {
	private val store = database.valueQueries

	override fun handle(change: Change) {
		// Only single-value changes are stored. Any other kind of change is ignored.
		if (change !is ValueChange<*>) {
			return
		}
		val property = change.property
		when (property) {
			RenmeDor::cardPrefilterMode -> {
				// Stored as JSON so that RenmeDorProvider can decode it with the same
				// serializer.
				val strValue =
					json.encodeToString(CardPrefilterMode.serializer(), change.value as CardPrefilterMode)
				store.insert(30L, strValue)
			}
			RenmeDor::showProgressBar -> {
				val strValue = (change.value as Boolean).toString()
				store.insert(36L, strValue)
			}
			RenmeDor::showTextOfCardPosition -> {
				val strValue = (change.value as Boolean).toString()
				store.insert(37L, strValue)
			}
			RenmeDor::vibrateOnWrongAnswer -> {
				val strValue = (change.value as Boolean).toString()
				store.insert(38L, strValue)
			}
			RenmeDor::goToNextCardAfterMarkingAsLearned -> {
				val strValue = (change.value as Boolean).toString()
				store.insert(39L, strValue)
			}
			RenmeDor::askToQuit -> {
				val strValue = (change.value as Boolean).toString()
				store.insert(40L, strValue)
			}
		}
	}
}
