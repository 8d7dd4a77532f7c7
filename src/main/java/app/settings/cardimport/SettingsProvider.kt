/*
 * Builds a fresh CardDefaults from the database on each getState call. All stored file formats are
 * loaded as a read-only ImportFormat collection, and setting rows 17 to 20 are read into an
 * id-to-text map. Row 17 gives the encoding, and rows 18, 19 and 20 each hold a format id that is
 * matched first against the built-in formats and then against the loaded ones.
 */
package app.settings.cardimport

import app.cards.importer.CardDefaults
import app.cards.importer.ImportFormat
import app.core.base.StateProvider
import app.cards.importer.CardMapper
import app.diff.CopyableCollection
import app.diff.asReadOnly
import app.AppDatabase

class SettingsProvider(
	private val database: AppDatabase
) :
	StateProvider<CardDefaults> {

	override fun getState(): CardDefaults {
		val cards = loadCards()
		val map = loadSettingValues()
		val encoding = getEncoding(map)
		val key18 = resolveCardKey18(map, cards)
		val key19 = resolveCardKey19(map, cards)
		val key20 = resolveCardKey20(map, cards)
		return CardDefaults(cards, encoding, key18, key19, key20)
	}

	private fun loadCards(): CopyableCollection<ImportFormat> {
		val list = database.fileFormats().getAll().executeAsList()
			.map { CardMapper.toImportFormat(it) }
		return list.asReadOnly()
	}

	private fun getEncoding(map: Map<Long, String>): String {
		// Returns "UTF-8" when row 17 is absent.
		return map[17] ?: "UTF-8"
	}

	// The stored id is looked up among the built-in formats first, then among the loaded ones.
	private fun resolveCardKey19(
		map: Map<Long, String>,
		cards: CopyableCollection<ImportFormat>
	): ImportFormat {
		val selectedId = map[19] ?: return CardDefaults.defaultFor19()
		val id = selectedId.toLong()
		return ImportFormat.allFormats.firstOrNull { it.id == id } ?: cards.firstOrNull { it.id == id }
		?: CardDefaults.defaultFor19()
	}

	private fun resolveCardKey20(
		map: Map<Long, String>,
		cards: CopyableCollection<ImportFormat>
	): ImportFormat {
		val selectedId = map[20] ?: return CardDefaults.defaultFor20()
		val id = selectedId.toLong()
		return ImportFormat.allFormats.firstOrNull { it.id == id } ?: cards.firstOrNull { it.id == id }
		?: CardDefaults.defaultFor20()
	}

	private fun resolveCardKey18(
		map: Map<Long, String>,
		cards: CopyableCollection<ImportFormat>
	): ImportFormat {
		val selectedId = map[18] ?: return CardDefaults.defaultFor18()
		// A missing row yields the default, and stored text that is not a whole number makes
		// toLong throw. For a stored "5", a built-in format with id 5 wins over a loaded format
		// with the same id.
		val id = selectedId.toLong()
		return ImportFormat.allFormats.firstOrNull { it.id == id } ?: cards.firstOrNull { it.id == id }
		?: CardDefaults.defaultFor18()
	}

	private fun loadSettingValues(): Map<Long, String> {
		// Ids with no row are simply missing from the map, but a returned row with a null value
		// makes the !! throw.
		return database.valueQueries().getByIds(listOf(17L, 18L, 19L, 20L)).executeAsList().associate {
			it.key to it.value!!
		}
	}
}
