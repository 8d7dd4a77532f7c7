/*
 * Holds the import stage, starting at Idle, in a form that ImportStateFlow observes as a flow.
 */
package c.d.a.f.b.b.importer

import app.mobile.client.data.backup.Backupper
import com.sydarex.temly.domain.architecturecomponents.FlowMaker

class ImportState : FlowMaker<ImportState>() {

    var stage: ImportStage by initially(ImportStage.Idle)

    sealed class ImportStage {
        object Idle : ImportStage()
        object Importing : ImportStage()
        // Stores the Backupper's own result type.
        class Finished(val result: Backupper.BackupResult) : ImportStage()
    }
}
