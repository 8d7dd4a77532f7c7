/*
 * Builds the exercise settings from strings stored under fixed keys, the same keys `RenmeDorSaver`
 * writes. A single query loads all six rows. Each value is then parsed, and a default is used when
 * its row is absent.
 */
package app.settings.exercise

import app.AppDatabase
import app.core.base.StateProvider
import app.renmedor.CardPrefilterMode
import app.renmedor.RenmeDor
import kotlinx.serialization.json.Json

class RenmeDorProvider(
	private val database: AppDatabase,
	private val json: Json,
) : StateProvider<RenmeDor> {
	override fun getState(): RenmeDor {
		// Row ids under which the single settings are stored
		val keys = listOf<Long>(30L, 36L, 37L, 38L, 39L, 40L)
		// Rows that were never saved are simply missing from the map, so the lookup gives null and
		// the default applies.
		val savedData =
			database.valueQueries.getByIds(keys)
				.executeAsList()
				.associate { it.key to it.value }
		val savedCardPrefilterMode = savedData[30L]
		val cardPrefilterMode =
			savedCardPrefilterMode?.let { json.decodeFromString(CardPrefilterMode.serializer(), it) }
				?: RenmeDor.defaultCardPrefilterMode
		val savedShowProgressBar = savedData[36L]
		// `toBoolean` gives true only for "true" in any letter case. Any other stored text, such
		// as "yes", reads as false.
		val showProgressBar = savedShowProgressBar?.toBoolean() ?: true
		val savedShowTextOfCardPosition = savedData[37L]
		val showTextOfCardPosition = savedShowTextOfCardPosition?.toBoolean() ?: true
		val savedVibrateOnWrongAnswer = savedData[38L]
		val vibrateOnWrongAnswer = savedVibrateOnWrongAnswer?.toBoolean() ?: true
		val savedGoToNextCardAfterMarkingAsLearned = savedData[39L]
		val goToNextCardAfterMarkingAsLearned =
			savedGoToNextCardAfterMarkingAsLearned?.toBoolean() ?: false
		val savedAskToQuit = savedData[40L]
		val askToQuit = savedAskToQuit?.toBoolean() ?: true
		return RenmeDor(
			cardPrefilterMode = cardPrefilterMode,
			showProgressBar = showProgressBar,
			showTextOfCardPosition = showTextOfCardPosition,
			vibrateOnWrongAnswer = vibrateOnWrongAnswer,
			goToNextCardAfterMarkingAsLearned = goToNextCardAfterMarkingAsLearned,
			askToQuit = askToQuit,
		)
	}
}
