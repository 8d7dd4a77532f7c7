/*
 * Maps a chosen theme to an AppCompat night mode, applies it process-wide, saves the theme's name
 * in the default shared preferences and mirrors it into a state object. restoreTheme reads the
 * saved name back and sends it through applyTheme, so one path both applies and saves.
 */
package com.sydarex.temly.presentation.screen.settings

import android.content.Context
import android.os.Build

import androidx.appcompat.app.AppCompatDelegate

import androidx.preference.PreferenceManager

import com.sydarex.temly.R
import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.presentation.common.App

object ThemeHelper {

    private const val PREFS_THEME_KEY = "PREFS_THEME"
    private val themeState = ThemeState()

    fun applyTheme(theme: Theme, context: Context) {
        val night = when (theme) {
            Theme.Light -> AppCompatDelegate.MODE_NIGHT_NO
            Theme.Dark -> AppCompatDelegate.MODE_NIGHT_YES
            // Follow the system setting on Android 10+, otherwise the battery saver
            Theme.Default -> if (Build.VERSION.SDK_INT >= 29) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM else AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
        }
        AppCompatDelegate.setDefaultNightMode(night)

        themeState.currentTheme = theme
        // apply() writes in the background. restoreTheme later passes this stored name to
        // Theme.valueOf, so renaming an enum constant makes a saved older name throw there.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREFS_THEME_KEY, theme.name).apply()
    }

    fun restoreTheme(app: App) {
        val name = PreferenceManager.getDefaultSharedPreferences(app).getString(PREFS_THEME_KEY, Theme.Default.name)!!
        applyTheme(
            Theme.valueOf(name),
            app
        )
    }

    fun getState() = themeState

    enum class Theme(val stringRes: Int) {
        Light(R.string.theme_light),
        Dark(R.string.theme_dark),
        Default(R.string.theme_default)
    }

    class ThemeState : FlowMaker<ThemeState>() {
        /**
         * Stays Default until applyTheme or restoreTheme sets it.
         */
        var currentTheme by initially(Theme.Default)
    }
}
