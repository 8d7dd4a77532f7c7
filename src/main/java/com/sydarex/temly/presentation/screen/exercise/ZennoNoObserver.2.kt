/*
 * Collects the boolean flow into a ZennoNoCollector, which updates the views found under the given
 * view.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class ZennoNoObserver(private val flow: Flow<Boolean>, private val view: View) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(ZennoNoCollector(scope, view))
    }
}
