/*
 * Applies a Boolean flag from a flow to the fragment. It sets the activated state of the zennoNo
 * button. When the flag is true it installs the fragment's key event interceptor as MainActivity's
 * key listener, and when false it clears that listener. It then stores the flag in zennoNoEnabled.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.widget.ImageButton
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.mainactivity.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

internal class ZennoNoCollector(
    private val scope: CoroutineScope,
    private val fragment: ExerciseFragment
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (!scope.isActive) return

        val enabled = value
        fragment.requireView().findViewById<ImageButton>(R.id.zennoNoButton).apply {
            isActivated = enabled
        }

        (fragment.activity as MainActivity).keyEventListener = (
            if (enabled) fragment.keyEventInterceptor else null
        )

        fragment.zennoNoEnabled = enabled
    }
}
