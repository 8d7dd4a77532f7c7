package com.sydarex.temly.presentation.common

import android.app.Application
import android.content.Context
import app.bootstrap.AppContainer
import com.sydarex.temly.presentation.screen.settings.ThemeHelper
import java.util.UUID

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

    /**
     * This install's user id: a random UUID made on first use and kept in the app's preferences.
     * Java callers call it getUserId() (Context's hidden getUserId() returns an int).
     */
    @JvmName("getUserId")
    fun userId(): String {
        val preferences = getSharedPreferences("user", Context.MODE_PRIVATE)
        return preferences.getString("user_id", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("user_id", it).apply() }
    }
}
