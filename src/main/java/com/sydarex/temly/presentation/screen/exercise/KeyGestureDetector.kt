package com.sydarex.temly.presentation.screen.exercise

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent

/**
 * Tells single, double and long presses of one key apart. A single press waits for the double
 * press time only while double presses are enabled; the press it holds is the pending one.
 */
class KeyGestureDetector(private val onGesture: (Gesture) -> Unit) {

    enum class Gesture { SinglePress, DoublePress, LongPress }

    private var isSinglePressEnabled = true
    private var isDoublePressEnabled = true
    private var isLongPressEnabled = true
    private var isLongPressHandled = false
    private val handler = Handler(Looper.getMainLooper())
    private var pendingSinglePress: Runnable? = null

    fun setSinglePressEnabled(enabled: Boolean) {
        isSinglePressEnabled = enabled
    }

    fun setDoublePressEnabled(enabled: Boolean) {
        isDoublePressEnabled = enabled
    }

    fun setLongPressEnabled(enabled: Boolean) {
        isLongPressEnabled = enabled
    }

    fun onKeyEvent(event: KeyEvent): Boolean {
        when (event.action) {
            KeyEvent.ACTION_DOWN -> {
                if (event.repeatCount == 0) isLongPressHandled = false
                // A held key repeats its down event; the first repeat is the long press.
                if (event.repeatCount > 0 && isLongPressEnabled && !isLongPressHandled) {
                    isLongPressHandled = true
                    cancelPendingSinglePress()
                    onGesture(Gesture.LongPress)
                }
            }
            KeyEvent.ACTION_UP -> if (!isLongPressHandled) onPress()
        }
        return true
    }

    private fun onPress() {
        if (pendingSinglePress != null) {
            cancelPendingSinglePress()
            onGesture(Gesture.DoublePress)
        } else if (isDoublePressEnabled) {
            val single = Runnable {
                pendingSinglePress = null
                if (isSinglePressEnabled) onGesture(Gesture.SinglePress)
            }
            pendingSinglePress = single
            handler.postDelayed(single, DOUBLE_PRESS_TIMEOUT_MILLIS)
        } else if (isSinglePressEnabled) {
            onGesture(Gesture.SinglePress)
        }
    }

    private fun cancelPendingSinglePress() {
        pendingSinglePress?.let(handler::removeCallbacks)
        pendingSinglePress = null
    }

    companion object {
        const val DOUBLE_PRESS_TIMEOUT_MILLIS = 300L
    }
}
