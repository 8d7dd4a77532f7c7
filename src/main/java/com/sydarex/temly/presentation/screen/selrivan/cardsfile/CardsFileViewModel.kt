/*
 * Derives display state for one imported file, found by fileId in the importer's file list. The
 * file's index and the file count drive the page label and the navigation flags. The file itself
 * drives the target-deck flows, which use flatMapLatest to follow whichever deck is currently
 * chosen and its name. None of these flows emits while the file is missing from the list.
 */
package com.sydarex.temly.presentation.screen.selrivan.cardsfile

import app.cards.Deck
import app.cards.DeckHolder
import app.cards.GlobalState
import com.sydarex.temly.domain.entity.NameCheckResult
import app.cards.NamedDeck
import app.cards.importer.SelriVanFile
import app.cards.importer.CardsImporter
import app.deck.validation.DeckNameValidator
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

class CardsFileViewModel(
    private val fileId: Long,
    cardsImporterState: CardsImporter.CardsImporterState,
    private val globalState: GlobalState,
) {

    // Index of this file among the imported files, paired with the number of files
    private val positionFlow: Flow<Pair<Int, Int>> = cardsImporterState
        .propertyFlow(CardsImporter.CardsImporterState::files)
        .mapNotNull { files ->
            val pos = files.indexOfFirst { it.id == fileId }
            // An index of -1 means the file is not in the list, and mapNotNull drops that
            // emission.
            when (pos) {
                -1 -> null
                else -> pos to files.size
            }
        }

    /**
     * Example: index 1 of 3 files gives "2/3", while a single file gives PageLabel.None.
     */
    val pageLabel: Flow<PageLabel> = positionFlow
        .map { (current, total) ->
            if (total < 2) PageLabel.None else PageLabel.Text("${current + 1}/$total")
        }

    val hasPrevious: Flow<Boolean> = positionFlow.map { (current, _) -> current > 0 }

    /**
     * Example: with 3 files, index 2 gives false because it is the last page.
     */
    val hasNext: Flow<Boolean> = positionFlow.map { (current, total) -> current < total - 1 }

    val hasPages: Flow<Boolean> = positionFlow.map { (_, total) -> total > 1 }

    private val currentFile: Flow<SelriVanFile> = cardsImporterState
        .propertyFlow(CardsImporter.CardsImporterState::files)
        .map { files -> files.find { it.id == fileId } }
        .filterNotNull()

    /**
     * When the file or the list re-emits, flatMapLatest drops the previous subscription and
     * follows the file's current target deck.
     */
    private val deckWhereToAdd = currentFile
        .flatMapLatest { file -> file.propertyFlow(SelriVanFile::deckWhereToAdd) }

    val deckName: Flow<String> = deckWhereToAdd
        .flatMapLatest { deck ->
            when (deck) {
                is NamedDeck -> deck.propertyFlow(NamedDeck::deckName)
                is DeckHolder -> deck.deck.propertyFlow(Deck::name)
                else -> error("Unknown implementation of AbstractDeck")
            }
        }

    /**
     * Only a NamedDeck's name is validated against globalState, again on each name change, while a
     * DeckHolder always yields Ok.
     */
    val nameCheck: Flow<NameCheckResult> = deckWhereToAdd.flatMapLatest { deck ->
        when (deck) {
            is NamedDeck -> deck.propertyFlow(NamedDeck::deckName).map { name ->
                DeckNameValidator.validate(name, globalState)
            }
            is DeckHolder -> flowOf(NameCheckResult.Ok)
            else -> error("Unknown implementation of AbstractDeck")
        }
    }

    val isNamedDeck: Flow<Boolean> = deckWhereToAdd.map { it is NamedDeck }

    val hasErrors: Flow<Boolean> = currentFile
        .flatMapLatest { file -> file.propertyFlow(SelriVanFile::errors) }
        .map { it.isNotEmpty() }
        .distinctUntilChanged()

    /**
     * None covers fewer than two files, and Text carries the "n/total" string.
     */
    sealed class PageLabel {
        object None : PageLabel()
        class Text(val title: String) : PageLabel()
    }
}
