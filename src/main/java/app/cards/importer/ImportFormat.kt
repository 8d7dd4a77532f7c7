/*
 * Pairs a named file extension with a parser and offers seven predefined formats with ids 0 to 6.
 * Name, extension and parser are mutable and delegated through flowOf, while id and the predefined
 * flag are fixed at construction.
 */
package app.cards.importer

import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry
import org.apache.commons.csv.CSVFormat

class ImportFormat(
    val id: Long, name: String, extension: String, parser: Parser, predefined: Boolean
) : FlowMakerWithRegistry<ImportFormat>() {
	var name by flowOf(name)
	var extension by flowOf(extension)
	var parser by flowOf(parser)
	val isPredefined by flowOf(predefined)

	companion object {
		const val TXT_EXTENSION = "txt"
		const val CSV_EXTENSION = "csv"
		const val TSV_EXTENSION = "tsv"

		// Built once on first access; later reads return the same instance.
		val qaText by lazy {
			ImportFormat(0, "Q:A:", TXT_EXTENSION, QaParser(), true)
		}
		val csvDefault by lazy {
			ImportFormat(1, "CSV | Default", CSV_EXTENSION, CsvParser(CSVFormat.DEFAULT), true)
		}
		val csvExcel by lazy {
			ImportFormat(2, "CSV | Excel", CSV_EXTENSION, CsvParser(CSVFormat.EXCEL), true)
		}
		val csvExcelSemicolon by lazy {
			// withDelimiter returns a new format and leaves the shared CSVFormat.EXCEL unchanged.
			ImportFormat(
				3, "CSV | Excel (semicolon)", CSV_EXTENSION,
				CsvParser(CSVFormat.EXCEL.withDelimiter(';')), true
			)
		}
		val csvMysql by lazy {
			ImportFormat(4, "CSV | MySQL", CSV_EXTENSION, CsvParser(CSVFormat.MYSQL), true)
		}
		val csvRfc4180 by lazy {
			ImportFormat(5, "CSV | RFC-4180", CSV_EXTENSION, CsvParser(CSVFormat.RFC4180), true)
		}
		val tabText by lazy {
			ImportFormat(6, "Tab text", TSV_EXTENSION, CsvParser(CSVFormat.TDF), true)
		}

		// Reading this list builds every preset, listed in id order.
		val allFormats by lazy {
			listOf(
				qaText,
				csvDefault,
				csvExcel,
				csvExcelSemicolon,
				csvMysql,
				csvRfc4180,
				tabText
			)
		}
	}

	override val ownerId: Long
		get() = id

	/**
	 * The copy keeps the same id and shares the current parser object.
	 */
	override fun copy() = ImportFormat(id, name, extension, parser, isPredefined)
}
