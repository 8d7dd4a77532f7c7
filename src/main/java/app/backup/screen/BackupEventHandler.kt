/*
 * Turns backup-screen clicks into navigation. handleEvent passes each event to onEvent, which maps
 * help, import and export to the matching HelpNavigator call. Each call gets a factory for the
 * destination's scope, not a scope that is already built.
 */
package app.backup.screen

import app.core.base.HelpNavigator
import app.core.presenter.BaseStore
import app.help.state.HelpArticleState
import app.help.state.HelpDiScope
import c.d.a.f.b.b.export.ExportScope
import c.d.a.f.b.b.importer.ImportScope
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle

class BackupEventHandler(private val navigator: HelpNavigator): BaseStore<BackupEvent, Nothing>() {

    private var started = false

    override val isActive: Boolean
        get() = started

    override fun handleEvent(event: BackupEvent) {
        onEvent(event)
    }

    override fun onActive() {

    }

    fun onEvent(event: BackupEvent){
        when(event) {
            // The lambda waits to build the help scope, fixed to the Backup article, until the
            // navigator invokes it.
            BackupEvent.HelpClicked -> navigator.openHelp {
                HelpDiScope.create(
                    HelpArticleState(HelpArticle.Backup)
                )
            }
            BackupEvent.ImportClicked -> navigator.openImport(::ImportScope)
            BackupEvent.ExportClicked -> navigator.openExport(::ExportScope)
        }
    }
}
