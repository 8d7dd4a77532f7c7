/*
 * Shares one upstream flow among many collectors through a single producer coroutine that owns all
 * mutable state. Each collection of sharedFlow makes its own rendezvous channel, makes sure the
 * producer is running, and sends Subscribe and Unsubscribe requests. The producer loop selects
 * between those requests, upstream values and an idle deadline. Upstream starts on the first
 * subscribe and is released when upstream closes or the last collector leaves, either at once or
 * after idleTimeoutMillis; with cacheResult, the latest value is replayed to new subscribers.
 */
package app.diff

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ChannelSharer<T>(
    private val source: Flow<T>,
    private val cacheResult: Boolean,
    private val idleTimeoutMillis: Int,
) {

    sealed class Request2<T> {
        class Subscribe<T>(val channel: SendChannel<T>) : Request2<T>()
        class Unsubscribe<T>(val channel: SendChannel<T>) : Request2<T>()
    }

    private var lastResult: Result<T>? = null
    private var upstreamChannel: ReceiveChannel<T>? = null
    private var producerJob: Job? = null
    private val mutex = Mutex()
    private val collectors = ArrayList<SendChannel<T>>()
    /**
     * -1 means no idle deadline is pending; otherwise this is the wall-clock millisecond time at
     * which resources are released.
     */
    private var expiresAt = -1L

    private var requests: Channel<Request2<T>> = Channel(Channel.BUFFERED)

    /**
     * Unsubscribe is sent whether collection ends normally or by exception, so the producer can
     * start the idle countdown either way.
     */
    val sharedFlow = flow {
        val localChannel = Channel<T>()
        try {
            ensureProducerStarted()
            requests.send(Request2.Subscribe(localChannel))
            localChannel.consumeAsFlow()
                .collect(this)
        } catch (ex: Throwable) {
            requests.send(Request2.Unsubscribe(localChannel))
            throw ex
        }
        requests.send(Request2.Unsubscribe(localChannel))
    }

    private fun releaseResources() {
        lastResult = null
        upstreamChannel?.cancel()
        upstreamChannel = null
        producerJob?.cancel()
    }

    /**
     * Checks without the lock first, then again under it, so collectors arriving together start
     * only one producer.
     */
    private suspend fun ensureProducerStarted() {
        val existingProducer = producerJob
        if (existingProducer == null || !existingProducer.isActive) {
            mutex.withLock {
                producerJob.let {
                    if (it == null || !it.isActive) {
                        startProducer()
                    }
                }
            }
        }
    }

    private suspend fun processRequest(request: Request2<T>) {
        when (request) {
            is Request2.Subscribe -> {
                collectors += request.channel
                // Upstream is created lazily and reused until releaseResources clears it.
                if (upstreamChannel == null) upstreamChannel = source.produceIn(GlobalScope)
                lastResult?.let {
                    val result = it.getOrThrow()
                    request.channel.send(result)
                }
                // A new subscriber cancels any pending idle deadline.
                expiresAt = -1L
            }

            is Request2.Unsubscribe -> {
                val index = collectors.indexOf(request.channel)
                if (index >= 0) {
                    collectors.removeAt(index).close()
                }
                if (collectors.isEmpty()) {
                    // With idleTimeoutMillis 5000 and the last collector leaving at time T,
                    // expiresAt becomes T+5000; a subscribe before then resets it to -1.
                    if (idleTimeoutMillis > 0) expiresAt =
                        System.currentTimeMillis() + idleTimeoutMillis
                    else releaseResources()
                }
            }

        }
    }

    private suspend fun emit(result: ChannelResult<T>) {
        // A closed upstream passes its cause, or null on normal completion, to every collector, so
        // all of them end the same way.
        if (result.isClosed) {
            collectors.forEach { it.close(result.exceptionOrNull()) }
            collectors.clear()
            releaseResources()
            return
        }
        val writerIterator = collectors.iterator()
        while (writerIterator.hasNext()) {
            val collectorChannel = writerIterator.next()
            try {
                if (cacheResult) lastResult = Result.success(result.getOrThrow())
                // Rendezvous send suspends until this collector receives, so the loop waits on
                // each collector in turn.
                collectorChannel.send(result.getOrThrow())
            } catch (ex: Exception) {
            }
        }
    }

    // Single coroutine that serves requests, upstream values and the idle timeout in turn
    private fun startProducer() {
        requests = Channel(Channel.BUFFERED)
        producerJob = GlobalScope.launch {
            while (isActive) {
                val upstream = upstreamChannel
                select<Unit> {
                    requests.onReceive { request -> processRequest(request) }
                    // When upstream is null, only requests and the deadline are watched.
                    upstream?.onReceiveCatching { emit(it) }
                    if (expiresAt >= 0) {
                        // The delay is the time remaining until expiresAt; once it is past, the
                        // value is zero or negative.
                        onTimeout(expiresAt - System.currentTimeMillis()) {
                            releaseResources()
                            expiresAt = -1
                        }
                    }
                }
            }
        }
    }

}
