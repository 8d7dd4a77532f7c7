package c.d.a.f.b.b.importer

import app.mobile.client.data.backup.Backupper
import app.bootstrap.ScopeHolder

class ImportScope {
    /**
     * To be used to export and import backup.
     */
    private val backupper = Backupper()

    /**
     * How the UI manages the import process.
     */
    private val state = ImportState()

    /**
     * Import component that receives interaction to start the Import
     * process. */
    private val presenter = ImportPresenter(backupper = backupper, state = state)

    /**
     * Import component that receives interaction to start the import process.
     */
    fun getPresenter(): ImportPresenter {
        return presenter
    }

    /**
     * Wraps the same state instance as the presenter, so the UI sees the stages it sets.
     */
    private val stateFlow = ImportStateFlow(state)
    fun getStateFlow(): ImportStateFlow {
        return stateFlow
    }

    companion object ImportScopeFactory : ScopeHolder<ImportScope>() {
        override fun createScope(): ImportScope {
            return ImportScope()
        }

        override fun onScopeReleased(scope: ImportScope) {
            // Only the presenter is disposed; the next createScope builds a new Backupper and an
            // Idle state.
            scope.getPresenter().dispose()
        }
    }
}
