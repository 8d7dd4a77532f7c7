/*
 * Exposes the stage of one ImportState as a Flow for observers.
 */
package c.d.a.f.b.b.importer

import kotlinx.coroutines.flow.Flow

class ImportStateFlow(state: ImportState) {
    private val stateFlow = state.flow(ImportState::stage)
    fun getStateFlow(): Flow<ImportState.ImportStage> {
        return stateFlow
    }
}
