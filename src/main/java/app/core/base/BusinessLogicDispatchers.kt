package app.core.base

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.newSingleThreadContext

object BusinessLogicDispatchers {
/**
 * Passed to newSingleThreadContext below when the shared dispatcher is built.
 */
const val threadName = "businessLogicThread"

val dispatcher: CoroutineDispatcher = newSingleThreadContext(threadName)
}
