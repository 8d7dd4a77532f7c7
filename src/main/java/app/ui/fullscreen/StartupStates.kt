package app.ui.fullscreen

import android.content.res.AssetManager
import app.cards.Card
import app.cards.Deck
import app.cards.GlobalState
import app.cards.importer.CardDefaults
import app.cards.schedule.CardUtils.generateId
import app.core.base.Action
import app.diff.asReadOnly
import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry

/**
 * The app's start. On a fresh start the decks in assets/initial_decks are added once: each file
 * is a deck named after it, read with the file format that CardDefaults keeps for its extension.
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
        val decks = assets.list(FOLDER).orEmpty().sorted().map(::readDeck)
        globalState.decks = (globalState.decks + decks).asReadOnly()
        initialDecksState.areInitialDecksAdded = true
        bootstrapper.execute()
    }

    private fun readDeck(fileName: String): Deck {
        val format = when (fileName.substringAfterLast('.')) {
            "csv" -> cardDefaults.lastUsedFormatForCsv
            "tsv" -> cardDefaults.lastUsedFormatForTsv
            else -> cardDefaults.lastUsedFormatForTxt
        }
        val text = assets.open("$FOLDER/$fileName").bufferedReader().use { it.readText() }
        val cards = format.parser.parse(text).cardPrototypes.map { Card(generateId(), it.question, it.answer) }
        return Deck(generateId(), fileName.substringBeforeLast('.'), cards.asReadOnly())
    }

    private companion object {
        const val FOLDER = "initial_decks"
    }
}
