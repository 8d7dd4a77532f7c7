/*
 * Holds the export stage as observable state, starting at Idle, which ExportStates turns into a
 * flow.
 */
package c.d.a.f.b.b.export

import com.sydarex.temly.domain.architecturecomponents.FlowMaker

class ExportState : FlowMaker<ExportState>() {

    var stage: ExportStage by initially(ExportStage.Idle)

    sealed class ExportStage {
        object Idle : ExportStage()
        object Exporting : ExportStage()
        // Finished is the only stage that carries a result.
        class Finished(val result: ExportResult) : ExportStage()
    }

    sealed class ExportResult {
        class Success(val fileName: String) : ExportResult()
        class Failure(val exception: Exception) : ExportResult()
    }
}
