/*
 * Results an export step can report: a chosen file format, or one entry per deck name with an
 * output stream that may be null.
 */
package app.cards.export

import app.cards.importer.ImportFormat
import java.io.OutputStream

sealed class ExportResult {
    class FormatSelected(val fileFormat: ImportFormat) : ExportResult()
    class FilesCreated(val filesCreationResult: List<FileCreationResult>) : ExportResult() {
        data class FileCreationResult(val deckName: String, val outputStream: OutputStream?)
    }
}
