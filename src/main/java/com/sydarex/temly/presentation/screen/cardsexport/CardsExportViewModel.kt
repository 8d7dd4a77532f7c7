/*
 * Exposes flows for an export screen: the current export stage, and the selectable file formats,
 * which are recomputed whenever the stored custom formats change.
 */
package com.sydarex.temly.presentation.screen.cardsexport

import app.cards.export.ExportFlow
import app.cards.importer.CardDefaults
import app.cards.importer.ImportFormat
import kotlinx.coroutines.flow.map

class CardsExportViewModel(
    dialogState: ExportFlow,
    selriVanStorage: CardDefaults,
) {
    val stage = dialogState.flowOfProperty(ExportFlow::stage)

    // Built-in CSV/TSV formats followed by the user's custom formats
    val formats = selriVanStorage.flowOfProperty(CardDefaults::customFileFormats)
        .map {
            // Custom formats are appended without the extension filter, so they are listed
            // whatever their extension.
            ImportFormat.allFormats.filter { format -> format.extension == "csv" || format.extension == "tsv" } + it
        }
}
