/*
 * Tracks the import file whose id is importId in the importer state, follows that file's format,
 * and turns it into a display name, a default-format flag and a list of selectable formats.
 */
package com.sydarex.temly.presentation.screen.selrivan.cardsfile.sourcetext.fileformat

import app.cards.importer.CardDefaults
import app.cards.importer.SelriVanFile
import app.cards.importer.CardsImporter
import app.cards.importer.ImportFormat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

class FileFormatViewModel(
    private val importId: Long,
    cardsImporterState: CardsImporter.CardsImporterState,
    selriVanStorage: CardDefaults,
) {

    /**
     * filterNotNull holds back emissions until a file with importId is in the list, so the flows
     * below never see a missing file.
     */
    private val selectedFile = cardsImporterState.observe(CardsImporter.CardsImporterState::files)
        .map { importFiles -> importFiles.firstOrNull { file -> file.id == importId } }
        .filterNotNull()

    /**
     * flatMapLatest drops the previous file's format subscription whenever a file is emitted
     * again.
     */
    private val selectedFormat = selectedFile.flatMapLatest { importFile -> importFile.observe(SelriVanFile::format) }

    val formatDisplayName: Flow<String> = selectedFormat
        .map { importFormat ->
            if (importFormat.isPredefined) importFormat.name else "'${importFormat.name}'"
        }

    val isDefaultFormat: Flow<Boolean> = selectedFormat
        .map { importFormat ->
            ImportFormat.csvDefault.id == importFormat.id
        }

    // Predefined CSV/TSV formats followed by the custom formats, marking the current one
    val formatItems: Flow<List<FormatItem>> = combine(
        selectedFormat,
        selriVanStorage.flowOfProperty(CardDefaults::customFileFormats),
    ) { selectedFormat, customFormats ->
        (ImportFormat.allFormats.filter { it.extension == "csv" || it.extension == "tsv" } + customFormats).map { format ->
            FormatItem(format, format.id == selectedFormat.id)
        }
    }
}
