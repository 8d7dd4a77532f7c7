package c.d.a.f.b.b.export

import app.mobile.client.data.backup.Backupper
import app.bootstrap.ScopeHolder

class ExportScope {
    /**
     * To be used to export and import backup.
     */
    private val backupper = Backupper()

    /**
     * How the UI manages the export process.
     */
    private val state = ExportState()

    /**
     * Export component that receives interaction to start the export process.
     */
    private val presenter = ExportPresenter(backupper = backupper, state = state)

    /**
     * Export component that receives interaction to start the export process.
     */
    fun getPresenter(): ExportPresenter {
        return presenter
    }

    /**
     * Wraps the same state instance as the presenter, so the UI sees the stages it sets.
     */
    private val stateFlow = ExportStates(state)
    fun getStateFlow(): ExportStates {
        return stateFlow
    }

    companion object ExportScopeFactory : ScopeHolder<ExportScope>() {
        override fun createScope(): ExportScope {
            return ExportScope()
        }

        override fun onScopeReleased(scope: ExportScope) {
            // Only the presenter is disposed; the next createScope builds a new Backupper and an
            // Idle state.
            scope.getPresenter().dispose()
        }
    }
}
