/*
 * Exposes values of type T as a Kotlin coroutine Flow.
 */
package app.diff

import kotlinx.coroutines.flow.Flow

interface FlowSource<out T> {
    fun flow(): Flow<T>
}
