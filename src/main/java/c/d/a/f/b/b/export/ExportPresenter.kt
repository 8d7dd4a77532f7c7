/*
 * Runs a backup export for each StartExport event and reports progress through the shared
 * ExportState. The stage becomes Exporting, the Backupper writes to the event's stream, and then
 * the stage becomes Finished with the outcome.
 */
package c.d.a.f.b.b.export

import app.mobile.client.data.backup.Backupper
import app.core.presenter.BaseStore

class ExportPresenter(private val backupper: Backupper, private val state: ExportState) : BaseStore<Any?, Nothing>() {
    override val isActive: Boolean
        get() = finished

    override fun onActive() {
    }

    override fun handleEvent(event: Any?) {
        // Any argument that is not an ExportEvent, null included, makes this cast throw.
        handleEvent(event as ExportEvent)
    }

    private var finished = false

    fun handleEvent(event: ExportEvent) {
        when (event) {
            is ExportEvent.StartExport -> {
                state.stage = ExportState.ExportStage.Exporting
                val result = backupper.export(
                    outputStream = event.outputStream
                )
                val exportResult = when (result) {
                    // Success carries the event's file name, and failure carries the Backupper's
                    // exception.
                    Backupper.BackupResult.Success -> ExportState.ExportResult.Success(
                        event.fileName
                    )
                    is Backupper.BackupResult.Failure -> {
                        ExportState.ExportResult.Failure(
                            result.exception
                        )
                    }
                }
                state.stage = ExportState.ExportStage.Finished(exportResult)
            }
        }
    }
}
