/*
 * Handles file import events. For an intent, FileFromIntentReader reads the files; unreadable ones
 * are reported through a command that carries their names, and readable ones are handed to the
 * import screen through the navigator. Cancel opens the help article on file import, and back
 * opens the rename deck dialog with the delete purpose.
 */
package app.home.fileimport

import app.selrivan.SelriVanScope
import app.selrivan.ImportState
import app.help.state.HelpArticleState
import app.help.state.HelpDiScope
import app.deck.selection.HomeScreenState
import app.ui.renamedeck.RenameDeckDialogState
import app.ui.renamedeck.RenameDeckPurpose
import app.ui.renamedeck.RenameDeckScope
import app.cards.importer.CardDefaults
import app.cards.importer.CardsImporter
import cards.importer.ImportFile
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle
import app.core.base.Action
import app.core.base.HelpNavigator
import app.core.presenter.BaseStore

class FileImportViewModel(
    private val homeScreenState: HomeScreenState,
    private val fileFromIntentReader: FileFromIntentReader,
    private val selriVanStorage: CardDefaults,
    private val navigator: HelpNavigator,
    private val longTermStateSaver: Action,
) : BaseStore<FileImportEvent, FileImportViewModel.FileImportState>() {
    override fun onActive() {
        longTermStateSaver.execute()
    }

    override fun handleEvent(event: FileImportEvent) {
        when (event) {
            is FileImportEvent.IntentReceivedEvent -> {
                // readFiles runs on the calling thread, so the loading flag is set only while it
                // runs.
                homeScreenState.isLoading = true
                val files = fileFromIntentReader.readFiles(event.intent)
                homeScreenState.isLoading = false
                // Entries can be null for files that have no display name or for a missing URI.
                val unreadableFileNames = files.filterIsInstance<FileFromIntentReader.FileReadResult.UnreadableFile>().map { it.fileName }
                if (unreadableFileNames.isNotEmpty()) {
                    // Readable files from the same intent are still imported after this command is
                    // sent.
                    sendCommand(FileImportState.ImportedFileNames(unreadableFileNames), awaitConsume = true)
                }
                // A missing name is passed on as an empty string.
                val importFiles = files.filterIsInstance<FileFromIntentReader.FileReadResult.BinaryFile>().map { ImportFile(it.fileName ?: "", it.fileContent) }
                // If the reader returned nothing, for example for an archive with no file entries,
                // neither the command nor the navigation happens.
                if (importFiles.isNotEmpty()) {
                    navigator.navigateTo { SelriVanScope.create(ImportState(), CardsImporter.Source.fromFiles(importFiles, selriVanStorage)) }
                }
            }
            FileImportEvent.CancelEvent -> {
                navigator.openScreen { HelpDiScope.create(HelpArticleState(HelpArticle.ImportOfFile)) }
            }
            FileImportEvent.BackEvent -> {
                navigator.showDialog {
                    RenameDeckScope.create(
                        RenameDeckDialogState(
                            purpose = RenameDeckPurpose.Delete,
                        ),
                    )
                }
            }
        }
    }

    sealed class FileImportState {
        /**
         * Holds the names of unreadable files, with null entries where no name was known.
         */
        class ImportedFileNames(val fileNames: List<String?>) : FileImportState()
    }
}
