/*
 * Holds the backup screen's event handler, built with the app navigator, and disposes of it when
 * the scope is released.
 */
package app.backup.screen

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder

class BackupScope{

    companion object Factory: ScopeHolder<BackupScope>(){
        override fun createScope(): BackupScope {
            return BackupScope()
        }

        override fun onScopeReleased(diScope: BackupScope){
            diScope.eventHandler.dispose()
        }
    }

    val eventHandler = BackupEventHandler(AppContainer.getInstance().navigator)

}
