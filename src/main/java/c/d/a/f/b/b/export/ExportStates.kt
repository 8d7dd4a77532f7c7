package c.d.a.f.b.b.export

import e.b.z3.h

class ExportStates(state: ExportState) {
    /**
     * Reads the same state the presenter writes, so stage changes reach this flow.
     */
    private val stateFlow = state.flow(ExportState::stage)
    fun getStateFlow(): h<ExportState.ExportStage> {
        return stateFlow
    }
}
