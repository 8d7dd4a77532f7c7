/*
 * Imports a backup for each StartImport event. The shared ImportState is set to Importing, the
 * Backupper reads the event's stream, and the stage ends as Finished with the Backupper's result
 * unchanged.
 */
package c.d.a.f.b.b.importer

import app.mobile.client.data.backup.Backupper
import app.core.presenter.BaseStore

class ImportPresenter(private val backupper: Backupper, private val state: ImportState) : BaseStore<Any?, Nothing>() {
    override val isActive: Boolean
        get() = finished

    override fun onActive() {
    }

    override fun handleEvent(event: Any?) {
        // Any argument that is not an ImportEvent, null included, makes this cast throw.
        handleEvent(event as ImportEvent)
    }

    private var finished = false

    fun handleEvent(event: ImportEvent) {
        when (event) {
            is ImportEvent.StartImport -> {
                state.stage = ImportState.ImportStage.Importing
                val result = backupper.importBackup(
                    inputStream = event.inputStream
                )
                state.stage = ImportState.ImportStage.Finished(
                    result = result
                )
            }
        }
    }
}
