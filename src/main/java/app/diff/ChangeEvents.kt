/*
 * Records one change to a property of an entity, keyed by the entity's class, owner id and
 * property, in one of four shapes: a value left as it was, a value replaced, items removed and
 * added, and a list edited by index. All dispatched changes share one queue in the companion
 * object until a drain takes them.
 */
package app.diff

import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

/**
 * Changes made through FlowMakerWithRegistry delegates. Each one is queued when dispatched and
 * taken by the next pendingChanges() call, which DatabaseEventWriter.execute makes.
 */
class ChangeEvents {
    sealed class Change(
        val entityClass: KClass<*>,
        val ownerId: Long,
        val property: KProperty<*>,
    ) {
        val id get() = ownerId

        val prop get() = property

        fun entityClass(): KClass<*> = entityClass

        fun dispatch() {
            pending.add(this)
        }

        class UnchangedValue<T>(entityClass: KClass<*>, ownerId: Long, property: KProperty<*>, val value: T) :
            Change(entityClass, ownerId, property)

        class ValueChange<T>(
            entityClass: KClass<*>,
            ownerId: Long,
            property: KProperty<*>,
            val oldValue: T,
            val value: T,
        ) : Change(entityClass, ownerId, property)

        class CollectionChange<T>(
            entityClass: KClass<*>,
            ownerId: Long,
            property: KProperty<*>,
            val removed: Collection<T>,
            val added: Collection<T>,
        ) : Change(entityClass, ownerId, property)

        class ListChange<T>(
            entityClass: KClass<*>,
            ownerId: Long,
            property: KProperty<*>,
            val movedItems: Map<Int, Int>,
            val removedIndices: List<Int>,
            val addedItems: Map<Int, T>,
        ) : Change(entityClass, ownerId, property)

        companion object {
            /**
             * This is a single queue for the whole process, not one per Change. Being concurrent,
             * it lets dispatch run on any thread while a drain is under way, without locks.
             */
            private val pending = ConcurrentLinkedQueue<Change>()

            /**
             * Polls until poll returns null on an empty queue, which ends the sequence. Each
             * change is handed out once, in dispatch order. A change dispatched during the drain
             * lands in this list or the next one.
             */
            fun pendingChanges(): List<Change> =
                generateSequence { pending.poll() }.toList()
        }
    }
}
