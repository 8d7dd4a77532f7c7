/*
 * CsvFormat and app.cards.importer.ImportFormat name the same type.
 */
package app.study.core.domain.settings.importer

typealias CsvFormat = app.cards.importer.ImportFormat
