package com.sydarex.temly.presentation.screen.home

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

// Emits once right away, then again every five seconds.
suspend fun FlowCollector<Unit>.PeriodicEmitter() {
    emit(Unit)
    // The loop never ends by itself; it stops only when the collecting coroutine is cancelled.
    while (true) {
        delay(5_000)
        emit(Unit)
    }
}
