/*
 * Builds the settings handler and view model from the app container's shared objects. The Factory
 * creates a scope on request and disposes the handler when that scope is released.
 */
package app.zennono.settings

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import com.sydarex.temly.presentation.screen.walkingmodesettings.ZennoNoSettingsViewModel

class ZennoNoScope {

    val eventHandler = ZennoNoEventHandler(
        zennoNoPreference = AppContainer.getInstance().zennoNoPreference,
        navigator = AppContainer.getInstance().navigator,
        longTermStateSaver = AppContainer.getInstance().bootstrapper
    )

    /**
     * Reads the same container property the handler writes bindings into.
     */
    val viewModel = ZennoNoSettingsViewModel(AppContainer.getInstance().zennoNoPreference)

    companion object Factory: ScopeHolder<ZennoNoScope>() {

        override fun onScopeReleased(diScope: ZennoNoScope) {
            diScope.eventHandler.dispose()
        }

        override fun createScope() = ZennoNoScope()
    }
}
