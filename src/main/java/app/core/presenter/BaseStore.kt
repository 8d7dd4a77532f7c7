package app.core.presenter

import app.diff.EventHub
import app.core.base.BusinessLogicDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Base Store components
 *
 * @param Event Event Type
 * @param Command Command Type
 */
abstract class BaseStore<Event, Command> {
    /**
     * SupervisorJob: one failing coroutine does not cancel the others.
     */
    val scope = CoroutineScope(SupervisorJob() + BusinessLogicDispatchers.dispatcher)

    /**
     * Created on first use.
     */
    private val commandChannel by lazy {
        EventHub<Command>()
    }
    private val active = true

    init {
        scope.launch {
            // The delay keeps onActive out of the base constructor, before subclass properties are
            // initialized.
            delay(50)
            if (isActive) onActive()
        }
    }

    /**
     * Get command flow.
     */
    val commands: Flow<Command> get() = commandChannel.asFlow()

    /**
     * Handle event.
     */
    abstract fun handleEvent(event: Event)

    /**
     * Called shortly after creation and after each handled event while the store is active.
     */
    abstract fun onActive()

    open val isActive: Boolean
        get() = active

    /**
     * Send event to store.
     */
    fun postEvent(event: Event) {
        scope.launch {
            // onActive follows the handled event in the same coroutine.
            handleEvent(event)
            if (isActive) onActive()
        }
    }

    /**
     * Dispose store and cancel scope.
     */
    open fun dispose() {
        // Later postEvent launches never run, dropping their events.
        scope.cancel()
    }

    /**
     * Send command to the command flow.
     */
    fun sendCommand(command: Command, awaitConsume: Boolean = false) {
        commandChannel.dispatch(command, awaitConsume)
    }

}
