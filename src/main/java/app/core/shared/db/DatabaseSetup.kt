package app.core.shared.db

import app.core.base.BusinessLogicDispatchers
import kotlinx.coroutines.runBlocking

/**
 * App.onCreate queues the building of AppContainer, database included, on the single
 * business-logic thread. setup() waits for that queue to reach this point, so what MainActivity
 * does next finds the database open.
 */
object DatabaseSetup {
    fun setup() = runBlocking(BusinessLogicDispatchers.dispatcher) {}
}
