package app.diff

import kotlinx.coroutines.flow.Flow

/**
 * idleTimeoutMillis is the milliseconds to keep the upstream process alive once the collectors
 * count reaches zero. Zero or less clears the upstream process as soon as all collectors are done
 */
fun <T> Flow<T>.share(cacheResult: Boolean = true, idleTimeoutMillis: Int = 0): Flow<T> =
    ChannelSharer(this, cacheResult, idleTimeoutMillis).sharedFlow
