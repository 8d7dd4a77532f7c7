/*
 * Service base class whose coroutine scope is created with the instance and cancelled in
 * onDestroy. Flows passed to collectFlow are collected on the main thread until the service is
 * destroyed.
 */
package com.sydarex.temly.presentation.common.base

import android.app.Service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

abstract class BaseService : Service() {

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    fun <T> Flow<T>.collectFlow(onEach: (T) -> Unit) {
        scope.launch { collect { if (isActive) onEach(it) } }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling after super stops every collector launched by collectFlow.
        scope.cancel()
    }
}
