package app.ui.fullscreen

import android.content.res.AssetManager
import app.cards.GlobalState
import app.cards.importer.CardDefaults
import app.cards.importer.CardsImporter
import app.core.base.Action
import cards.importer.ImportFile
import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry

/**
 * The app's start. On a fresh start the decks in assets/initial_decks are added once, imported as
 * the file import does: each file is a deck named after it, read with the file format that
 * CardDefaults keeps for its extension.
 */
class StartupStates(
    private val initialDecksState: InitialDecksState,
    private val assets: AssetManager,
    private val globalState: GlobalState,
    private val cardDefaults: CardDefaults,
    private val bootstrapper: Action,
) {
    class InitialDecksState(areInitialDecksAdded: Boolean = false) : FlowMakerWithRegistry<InitialDecksState>() {
        var areInitialDecksAdded by flowOf(areInitialDecksAdded)

        override fun copy() = InitialDecksState(areInitialDecksAdded)
    }

    object Initial {
        /**
         * A fresh start, before the initial decks are added.
         */
        val state = InitialDecksState()
    }

    fun setStartupState(state: InitialDecksState) {
        if (state.areInitialDecksAdded || initialDecksState.areInitialDecksAdded) return
        val files = assets.list(FOLDER).orEmpty().sorted().map { fileName ->
            ImportFile(fileName, assets.open("$FOLDER/$fileName").use { it.readBytes() })
        }
        val importerState = CardsImporter.Source.fromFiles(files, cardDefaults)
        val importer = CardsImporter(importerState, globalState, cardDefaults)
        importerState.files.forEach { importer.import(it) }
        initialDecksState.areInitialDecksAdded = true
        bootstrapper.execute()
    }

    private companion object {
        const val FOLDER = "initial_decks"
    }
}
