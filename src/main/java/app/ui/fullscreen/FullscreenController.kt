/*
 * Shows or hides the status bar for each navigation destination, using the preference for the
 * player screen, the exercise screen or any other screen. Destination changes go to setFullscreen,
 * and setFullscreen and setLockedFullscreen both reapply system UI only when their flag actually
 * changes. The status bar is hidden only while fullscreen is on and not locked. Only in that state
 * does a global layout listener pad the content for the keyboard.
 */
package app.ui.fullscreen

import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import app.core.base.fullscreen.FullscreenPreference
import com.sydarex.temly.R

class FullscreenController(
    private val preference: FullscreenPreference,
    private val decorView: View,
    private val contentView: View,
    private val window: Window,
    navController: NavController,
    lockedFullscreen: Boolean
) {
    /**
     * Starts false, so a first destination that also wants no fullscreen triggers no system UI
     * update.
     */
    private var fullscreen = false
    private var lockedFullscreen = lockedFullscreen

    /**
     * Held as one instance so removeOnGlobalLayoutListener removes the same object that
     * updateSystemUi added.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        adjustPaddingForKeyboard()
    }

    init {
        navController.addOnDestinationChangedListener(this::onDestinationChanged)
    }

    private fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        bundle: Bundle?
    ) {
        when (destination.id) {
            R.id.player -> setFullscreen(preference.playerFullscreen())
            R.id.exercise -> setFullscreen(preference.exerciseFullscreen())
            else -> setFullscreen(preference.defaultFullscreen())
        }
    }

    // Pads the content by the part of the screen below the visible window frame (e.g. the soft keyboard).
    private fun adjustPaddingForKeyboard() {
        val r = Rect()
        decorView.getWindowVisibleDisplayFrame(r)
        val screenHeight = decorView.context.resources.displayMetrics.heightPixels
        // Example: a screen 2000 px high with a visible frame bottom of 1200 gives 800 px of
        // bottom padding, while a frame bottom of 2000 gives 0.
        val keyboardHeight = screenHeight - r.bottom

        when {
            keyboardHeight != 0 -> {
                // Comparing first avoids calling setPadding on every layout pass this listener
                // sees.
                if (contentView.paddingBottom != keyboardHeight)
                    contentView.setPadding(0, 0, 0, keyboardHeight)
            }
            contentView.paddingBottom != 0 -> contentView.setPadding(0, 0, 0, 0)
        }
    }

    private fun updateSystemUi() {
        // When locked, this takes the show branch, so the status bar is shown and the listener
        // removed even if fullscreen is requested.
        if (fullscreen && !lockedFullscreen) {
            if (Build.VERSION.SDK_INT >= 30) {
                window.insetsController?.hide(WindowInsets.Type.statusBars())
            } else {
                @Suppress("DEPRECATION")
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            // Because each call follows a change of a single flag, this branch is reached only
            // from a state where the condition was false, so the listener is not added twice.
            decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        } else {
            if (Build.VERSION.SDK_INT >= 30) {
                window.insetsController?.show(WindowInsets.Type.statusBars())
            } else {
                @Suppress("DEPRECATION")
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
    }

    fun isLockedFullscreen(): Boolean = lockedFullscreen

    fun setFullscreen(fullscreen: Boolean) {
        // The early return keeps repeated destination events from toggling flags or listeners
        // again.
        if (this.fullscreen == fullscreen)
            return
        this.fullscreen = fullscreen
        updateSystemUi()
    }

    fun setLockedFullscreen(lockedFullscreen: Boolean) {
        if (this.lockedFullscreen == lockedFullscreen)
            return
        this.lockedFullscreen = lockedFullscreen
        updateSystemUi()
    }
}
