/*
 * Builds one FileImportViewModel per scope, wiring a FileFromIntentReader on the app's content
 * resolver together with dependencies taken from AppContainer and AppServices.
 */
package app.home.fileimport

import app.deck.selection.AppServices
import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder

class FileImportDiScope {
    val fileImportViewModel: FileImportViewModel

    init {
        val appContainer = AppContainer.getInstance()
        fileImportViewModel =
            FileImportViewModel(
                homeScreenState = AppServices.get().homeScreenState,
                fileFromIntentReader =
                    FileFromIntentReader(
                        contentResolver = appContainer.app.contentResolver,
                    ),
                selriVanStorage = appContainer.cardDefaults,
                navigator = appContainer.navigator,
                longTermStateSaver = appContainer.bootstrapper,
            )
    }

    companion object : ScopeHolder<FileImportDiScope>() {
        /**
         * Disposes the view model that init built when the scope is released.
         */
        override fun onScopeReleased(diScope: FileImportDiScope) {
            diScope.fileImportViewModel.dispose()
        }

        override fun createScope(): FileImportDiScope = FileImportDiScope()
    }
}
