/*
 * Derives error figures for the import-errors dialog from the importer state it wraps, reading
 * that state again on every call.
 */
package app.selrivan

import app.cards.importer.CardsImporter.CardsImporterState

class ImportErrorsProvider(private val cardsImporterState: CardsImporterState) {

    fun getCurrentFileId(): Long {
        // Throws if currentFileIndex is outside files, including when files is empty.
        return cardsImporterState.files[cardsImporterState.currentFileIndex].id
    }

    fun getErrorsInfo(): ErrorsInfo {
        // Counts the files that have at least one error. For example, error lists of sizes 0, 2
        // and 3 give 2 files and 5 errors.
        val numberOfDecksContainingErrors = cardsImporterState.files
            .filter { it.errors.isNotEmpty() }.size
        val totalNumberOfErrors = cardsImporterState.files.sumBy { it.errors.size }
        return ErrorsInfo(numberOfDecksContainingErrors, totalNumberOfErrors)
    }

    data class ErrorsInfo(val numberOfDecksContainingErrors: Int, val totalNumberOfErrors: Int)
}
