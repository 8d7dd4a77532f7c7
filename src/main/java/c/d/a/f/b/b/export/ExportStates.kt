/*
 * Exposes the stage of one ExportState as a Flow for observers.
 */
package c.d.a.f.b.b.export

import kotlinx.coroutines.flow.Flow

class ExportStates(state: ExportState) {
    private val stateFlow = state.flow(ExportState::stage)
    fun getStateFlow(): Flow<ExportState.ExportStage> {
        return stateFlow
    }
}
