/*
 * Lazily builds startup state from the database through InitialDecksAddedLoader and wraps it with
 * app-wide dependencies into StartupStates. The fullscreen preference is instead read as soon as
 * the container is constructed.
 */
package app.ui.fullscreen

import app.bootstrap.AppDiScope
import app.bootstrap.ScopeHolder
import app.settings.store.SettingsLoader
import app.startup.InitialDecksAddedLoader
import app.core.base.fullscreen.FullscreenPreference

class DiContainer {
    companion object Factory : ScopeHolder<DiContainer>() {
        override fun createScope() = DiContainer()
    }

    private val initialDecksAddedLoader by lazy {
        InitialDecksAddedLoader(AppDiScope.get().database)
    }

    private val componentBuilder by lazy {
        initialDecksAddedLoader.getState()
    }

    val component by lazy {
        StartupStates(componentBuilder, AppDiScope.get().app.assets, AppDiScope.get().globalState, AppDiScope.get().cardDefaults, AppDiScope.get().bootstrapper)
    }

    /**
     * Not lazy, so the settings are loaded from the database when DiContainer is created.
     */
    val preference: FullscreenPreference = SettingsLoader(AppDiScope.get().database).getState()
}
