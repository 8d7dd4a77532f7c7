/*
 * Holds the state of one export: the decks to export, the chosen file format (null until set) and
 * the current stage, starting at waiting for a format.
 */
package app.cards.export

import app.cards.Deck
import app.cards.importer.ImportFormat
import com.sydarex.temly.domain.architecturecomponents.FlowMaker

class ExportFlow(
    decks: List<Deck>,
    fileFormat: ImportFormat? = null,
    stage: Stage = Stage.WaitingForFileFormat
) : FlowMaker<ExportFlow>() {
    val decks by initially(decks)
    var fileFormat by initially(fileFormat)
    var stage by initially(stage)
}
