/*
 * Derives flows for one imported file, found by id in the importer state: its card prototypes,
 * whether any exist, how many are selected, and whether a target deck is set.
 */
package com.sydarex.temly.presentation.screen.selrivan.cardsfile.cards

import app.core.base.BusinessLogicDispatchers
import app.cards.importer.CardPrototype
import app.cards.importer.SelriVanFile
import app.cards.importer.CardsImporter
import app.cards.DeckHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class ImportedCardsViewModel(
    private val importId: Long,
    cardsImporterState: CardsImporter.CardsImporterState
) {
    /**
     * Emits nothing until a file with importId appears.
     */
    private val selectedImporter: Flow<SelriVanFile> =
        cardsImporterState
            .observe(CardsImporter.CardsImporterState::files)
            .map { importers -> importers.find { it.id == importId } }
            .filterNotNull()

    /**
     * flatMapLatest drops the previous file's subscription when a newer match arrives.
     */
    val cardPrototypes = selectedImporter.flatMapLatest { it.observe(SelriVanFile::cardPrototypes) }
    val hasCards = cardPrototypes.map(List<CardPrototype>::isNotEmpty)
    /**
     * flowOn runs this counting and its upstream on the business-logic dispatcher.
     */
    val selectedCount = cardPrototypes
        .map { list -> list.count(CardPrototype::isSelected) }
        .flowOn(BusinessLogicDispatchers.dispatcher)

    /**
     * False for null or any value that is not a DeckHolder.
     */
    val isDeckSelected = selectedImporter
        .flatMapLatest { it.observe(SelriVanFile::deckWhereToAdd) }
        .map { it is DeckHolder }
}
