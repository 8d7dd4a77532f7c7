package com.sydarex.temly.presentation.common

import android.app.Application
import app.bootstrap.AppContainer
import com.sydarex.temly.presentation.screen.settings.ThemeHelper

/**
 * The Application named in the manifest: builds the app-wide objects at process start.
 */
class App : Application() {
    companion object companion {
        private lateinit var instance: App

        fun getInstance(): App = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        ThemeHelper.restoreTheme(this)
        AppContainer.initialize(this)
    }
}
