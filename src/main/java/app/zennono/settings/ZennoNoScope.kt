package app.zennono.settings

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import com.sydarex.temly.presentation.screen.walkingmodesettings.ZennoNoSettingsViewModel

class ZennoNoScope {

    /**
     * The handler and view model get the same preference instance, so bindings the handler changes
     * are visible to the view model.
     */
    val eventHandler = ZennoNoEventHandler(
        zennoNoPreference = AppContainer.instance.zennoNoPreference,
        navigator = AppContainer.instance.navigator,
        longTermStateSaver = AppContainer.instance.notifier
    )

    val viewModel = ZennoNoSettingsViewModel(AppContainer.instance.zennoNoPreference)

    companion object Factory: ScopeHolder<ZennoNoScope>() {

        override fun onRelease(diScope: ZennoNoScope) {
            // Releasing the scope disposes the handler.
            diScope.eventHandler.dispose()
        }

        override fun createScope() = ZennoNoScope()
    }
}
