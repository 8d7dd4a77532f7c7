/*
 * Tracks, as a StateFlow, the deck chosen for the importer's current file. The importer state's
 * file list and current index are combined to pick that file. An index outside the list gives
 * null, which mapNotNull drops, so the last deck stays. flatMapLatest then follows that file's
 * deckWhereToAdd and drops the stream of the file before.
 */
package app.selrivan.state.errors

import app.cards.AbstractDeck
import app.cards.importer.CardsImporter
import app.cards.importer.SelriVanFile
import app.core.base.BusinessLogicDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn

/**
 * The deck the current file goes to, kept while the scope lives; release() stops following it.
 */
class DeckSelectionStateViewModel(cardsImporter: CardsImporter) {

    /**
     * The coroutine that collects the chain below runs here, so cancelling this scope is what
     * stops updates.
     */
    private val scope = CoroutineScope(SupervisorJob() + BusinessLogicDispatchers.dispatcher)

    private val state = cardsImporter.getState()

    /**
     * Eagerly starts collecting at construction, before anyone subscribes. The value is null until
     * a file at the current index exists.
     */
    val deckWhereToAdd: StateFlow<AbstractDeck?> =
        combine(
            state.observe(CardsImporter.CardsImporterState::files),
            state.observe(CardsImporter.CardsImporterState::currentFileIndex)
        ) { files, index -> files.getOrNull(index) }
            .mapNotNull { it }
            .flatMapLatest { it.observe(SelriVanFile::deckWhereToAdd) }
            .stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * After this, deckWhereToAdd keeps its last value but no longer changes.
     */
    fun release() {
        scope.cancel()
    }
}
