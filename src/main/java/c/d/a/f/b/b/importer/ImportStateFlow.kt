package c.d.a.f.b.b.importer

import kotlinx.coroutines.flow.Flow as h

class ImportStateFlow(state: ImportState) {
    /**
     * Reads the same state the presenter writes, so import stages reach this flow.
     */
    private val stateFlow = state.flow(ImportState::stage)
    fun getStateFlow(): h<ImportState.ImportStage> {
        return stateFlow
    }
}
