/*
 * Runs the file import screen as a store: each ImportAction goes to the CardsImporter or the
 * navigator, and the screen gets Command values to replay page swipes, report counts or show
 * errors. Every read of state asks cardsImporter.getState() again, and the current file index is
 * written into that same returned state object. Moving between pages only changes the index.
 * Skipping a file removes it from the importer. Importing first checks deck names, then parse
 * errors, then the selection, before any file is imported.
 */
package com.sydarex.temly.presentation.screen.selrivan

import app.cards.GlobalState
import app.cards.NamedDeck
import app.cards.importer.CardsImporter
import app.core.base.Action
import app.core.base.HelpNavigator
import app.core.presenter.BaseStore
import app.deck.validation.DeckNameValidator
import app.persistence.shortterm.SelriVanAssets
import app.selrivan.ImportAction
import com.sydarex.temly.domain.entity.NameCheckResult

/**
 * The import screen's store: moves between the opened files, drops files, and imports the
 * selected cards of all files into their decks.
 */
class SelriVanController(
    private val cardsImporter: CardsImporter,
    private val navigator: HelpNavigator,
    private val globalState: GlobalState,
    private val longTermStateSaver: Action,
    private val selriVanAssets: SelriVanAssets
) : BaseStore<ImportAction, SelriVanController.Command>() {

    /**
     * Commands sent to the screen; each is one-shot and carries only the data the screen needs to
     * react.
     */
    sealed class Command {
        /**
         * fileId is the id of the file page to show after the transition; the Dropping variants
         * also tell the screen to remove the page it leaves.
         */
        class Navigate(val transition: FilePageTransition, val fileId: Long) : Command() {
            enum class FilePageTransition {
                SwipeToNextDroppingCurrent,
                SwipeToPreviousDroppingCurrent,
                SwipeToNext,
                SwipeToPrevious
            }
        }

        /**
         * count is the number of selected cards summed over all imported files; deckId is the deck
         * of the last file imported.
         */
        class ImportedCards(val count: Int, val deckId: Long) : Command()
        object NoCardsToImport : Command()
        object InvalidDeckName : Command()
        object ShowImportErrors : Command()
        object QuitFileImport : Command()
    }

    /**
     * A getter, so each use reads the importer's current state instead of a copy taken at
     * construction.
     */
    private val state get() = cardsImporter.getState()

    override fun onActive() {
        // The saver runs first, then the assets store receives the importer's state as it is at
        // activation.
        longTermStateSaver.execute()
        selriVanAssets.setState(state)
    }

    override fun handleEvent(event: ImportAction) {
        when (event) {
            is ImportAction.OpenCardsFile -> cardsImporter.openFile(event.cardsFileId)
            // Start and Confirm both only ask the screen to quit the file import; navigation is
            // left to the screen.
            ImportAction.Start, ImportAction.Confirm -> sendCommand(Command.QuitFileImport)
            ImportAction.Finish -> navigator.goBack()
            // Cancel steps one page forward and Retry one page back; at either end moveTo does
            // nothing.
            ImportAction.Cancel -> moveTo(state.currentFileIndex + 1, Command.Navigate.FilePageTransition.SwipeToNext)
            ImportAction.Retry -> moveTo(state.currentFileIndex - 1, Command.Navigate.FilePageTransition.SwipeToPrevious)
            ImportAction.Close -> skipCurrentFile()
            ImportAction.Back -> importFiles(checkErrors = true)
            ImportAction.ImportIgnoringErrors -> importFiles(checkErrors = false)
        }
    }

    /**
     * Releases the store's resources through BaseStore.dispose.
     */
    fun onCleared() = dispose()

    /**
     * An index outside the list is ignored without sending anything. For example, with 3 files at
     * index 2, index 3 makes getOrNull return null, so the index stays 2.
     */
    private fun moveTo(index: Int, transition: Command.Navigate.FilePageTransition) {
        val file = state.files.getOrNull(index) ?: return
        state.currentFileIndex = index
        sendCommand(Command.Navigate(transition, file.id))
    }

    /**
     * Drops the current file and shows the next one, or the previous one after the last file.
     * Skipping the only file leaves the import.
     */
    private fun skipCurrentFile() {
        // With zero or one file there is no page to swipe to, so the screen is left instead.
        if (state.files.size < 2) {
            navigator.goBack()
            return
        }
        // Read before removeFile, because the removal changes the list and lastIndex.
        val wasLast = state.currentFileIndex == state.files.lastIndex
        cardsImporter.removeFile(cardsImporter.currentFile())
        val transition = if (wasLast) {
            Command.Navigate.FilePageTransition.SwipeToPreviousDroppingCurrent
        } else {
            Command.Navigate.FilePageTransition.SwipeToNextDroppingCurrent
        }
        // The page to show is whatever currentFile() returns after the removal.
        sendCommand(Command.Navigate(transition, cardsImporter.currentFile().id))
    }

    /**
     * The checks run in a fixed order, and each stops the import. An invalid deck name wins over
     * parse errors, and parse errors are skipped when checkErrors is false.
     */
    private fun importFiles(checkErrors: Boolean) {
        val files = state.files
        // Only NamedDeck targets are checked by name, against the names in globalState. Any other
        // kind of target never blocks the import.
        val hasInvalidName = files.any {
            val deck = it.deckWhereToAdd
            deck is NamedDeck && DeckNameValidator.check(deck.deckName, globalState) != NameCheckResult.Ok
        }
        if (hasInvalidName) {
            sendCommand(Command.InvalidDeckName)
            return
        }
        if (checkErrors && files.any { it.errors.isNotEmpty() }) {
            sendCommand(Command.ShowImportErrors)
            return
        }
        // Example: file A has 2 selected cards and file B has none, so count is 2.
        val count = files.sumOf { file -> file.cardPrototypes.count { it.isSelected } }
        if (count == 0) {
            sendCommand(Command.NoCardsToImport)
            return
        }
        // Files with no selected card are not imported at all. decks is not empty here because
        // count is above 0, so last() has an element.
        val decks = files.filter { file -> file.cardPrototypes.any { it.isSelected } }
            .map { cardsImporter.import(it) }
        // Saved after all files are imported, then the result is reported before leaving the
        // screen.
        longTermStateSaver.execute()
        sendCommand(Command.ImportedCards(count, decks.last().id))
        navigator.goBack()
    }
}
