package com.sydarex.temly.presentation.common

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The flow's current value, waited for on the calling thread.
 */
fun <T> Flow<T>.firstValueBlocking(): T = runBlocking { first() }
