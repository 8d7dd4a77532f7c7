/*
 * Builds and holds the objects for one export screen: export settings, the export flow, a
 * presenter and a view model, all wired from the app container's shared services. The flow is
 * either passed to create or taken from the settings when the holder builds a default scope, and
 * presenter and view model share that same flow. Releasing the scope disposes the presenter.
 */
package app.cards.export

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.export.CardExporter
import app.persistence.shortterm.ExportSettings
import com.sydarex.temly.presentation.screen.cardsexport.CardsExportViewModel

class ExportScope private constructor(flow: ExportFlow? = null) {

    private val exportSettings = ExportSettings(
        AppContainer.getInstance().json,
        AppContainer.getInstance().database,
        AppContainer.getInstance().globalState,
        AppContainer.getInstance().cardDefaults
    )
    /**
     * A flow given to the constructor wins; otherwise the one kept by exportSettings is used.
     */
    val flow = flow ?: exportSettings.flow

    /**
     * Declared after flow, so this.flow is already set when the presenter and view model are
     * built.
     */
    val presenter = ExportPresenter(
        CardExporter(),
        this.flow,
        AppContainer.getInstance().globalState,
        AppContainer.getInstance().bootstrapper,
        exportSettings
    )
    val viewModel = CardsExportViewModel(this.flow, AppContainer.getInstance().cardDefaults)

    companion object : ScopeHolder<ExportScope>() {

        fun create(dialogState: ExportFlow): ExportScope {
            return ExportScope(dialogState)
        }

        override fun onScopeReleased(diScope: ExportScope) {
            diScope.presenter.dispose()
        }

        override fun createScope(): ExportScope {
            return ExportScope()
        }
    }
}
