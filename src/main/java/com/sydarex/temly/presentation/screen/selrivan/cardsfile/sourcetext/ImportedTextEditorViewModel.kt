/*
 * Turns the imported file with the given id into flows of its charset, charset choices,
 * line-grouped errors and text. All of them start from one file lookup and use flatMapLatest, so
 * they follow the newest matching file and stay silent until one exists.
 */
package com.sydarex.temly.presentation.screen.selrivan.cardsfile.sourcetext

import app.cards.importer.SelriVanFile
import app.cards.importer.CardsImporter
import app.core.base.BusinessLogicDispatchers
import app.selrivan.CharsetItem
import app.text.errors.ErrorBlock
import app.text.errors.groupErrorsByLine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import java.nio.charset.Charset

class ImportedTextEditorViewModel(
    private val id: Long,
    private val cardsImporterState: CardsImporter.CardsImporterState
) {

    // The imported file with this editor's id, once it is present
    private val importFile: Flow<SelriVanFile> = cardsImporterState
        .observe(CardsImporter.CardsImporterState::files)
        .map { files -> files.find { it.id == id } }
        .filterNotNull()

    val charsetRef: Flow<Charset> =
        importFile
            .flatMapLatest { it.observe(SelriVanFile::charset) }

    /**
     * Lists the preferred presets first, then every other available charset, and rebuilds the list
     * on each charset change to mark the current one selected.
     */
    val charsets: Flow<List<CharsetItem>> = charsetRef.map { current ->
        buildList {
            addAll(CharsetPresets.preferred())
            for (cs in Charset.availableCharsets().values) {
                if (cs !in CharsetPresets.preferred()) add(cs)
            }
        }.map { cs ->
            CharsetItem(
                charset = cs,
                isSelected = cs == current
            )
        }
    }

    /**
     * Error updates are debounced by 50 ms before being grouped by line against the file text, and
     * that work runs on the business-logic dispatcher.
     */
    val errors: Flow<List<ErrorBlock>> = importFile
        .flatMapLatest {
            it.observe(SelriVanFile::errors)
                .debounce(50)
                .map { errors -> groupErrorsByLine(it.text(), errors) }
        }
        .flowOn(BusinessLogicDispatchers.dispatcher)

    val text: Flow<String> = importFile
        .flatMapLatest {
            // Only the change matters here: any new charset or format re-reads the text, and the
            // combined values are ignored.
            combine(
                it.observe(SelriVanFile::charset),
                it.observe(SelriVanFile::format)
            ) { _, _ ->
                it.text()
            }
        }

}
