/*
 * Creates an export scope whose module and fullscreen holder are built when the scope is
 * constructed, from the app-wide container and the fullscreen DI scope, so both must already be
 * available when createScope runs.
 */
package app.di.cardsexport

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.ui.fullscreen.DiContainer

class ExportScope {

    val exportModule: ExportModule = ExportModule(
        dataComponent = AppContainer.instance.globalState,
        navigator = AppContainer.instance.navigator,
        preference = DiContainer.scope.preference,
        bootstrapper = AppContainer.instance.bootstrapper,
    )

    val fullscreenHolder: FullscreenPreferenceHolder = FullscreenPreferenceHolder(
        fullscreenPreference = DiContainer.scope.preference,
    )

    companion object : ScopeHolder<ExportScope>() {

        override fun createScope(): ExportScope = ExportScope()

        // The module is initialized here, in a separate step from its construction.
        override fun initialize(diScope: ExportScope) {
            diScope.exportModule.initialize()
        }
    }
}
