/*
 * Broadcasts events to every active flow collector, each through its own unbounded channel. Events
 * dispatched while nobody listens can optionally be held, and the next collector to start drains
 * and clears that buffer.
 */
package app.diff

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.util.concurrent.CopyOnWriteArrayList

internal class EventHub<Event>() {
    private val subscribers: MutableList<Channel<Event>> = CopyOnWriteArrayList<Channel<Event>>()
    private val buffer: MutableList<Event> = CopyOnWriteArrayList<Event>()

    internal fun asFlow(): Flow<Event> = flow {
        // Unlimited capacity means trySend never drops events while this channel is open.
        val channel = Channel<Event>(Channel.UNLIMITED)

        // Holding the same lock that dispatch uses keeps replay and registration atomic, so no
        // event is lost or repeated between the two steps.
        synchronized(buffer) {
            for (event in buffer) {
                channel.trySend(event)
            }

            buffer.clear()
            subscribers.add(channel)
        }

        try {
            @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
            for (event in channel) {
                emit(event)
            }
        } finally {
            subscribers.remove(channel)
        }
    }

    internal fun dispatch(event: Event, buffer: Boolean = false) {
        synchronized(this.buffer) {
            if (subscribers.isEmpty()) {
                if (buffer) {
                    this.buffer.add(event)
                }
            } else {
                for (channel in subscribers) {
                    channel.trySend(event)
                }
            }
        }
    }
}
