/*
 * Gives model objects observable fields by letting a subclass declare each field as a delegated
 * property created by one of the factory methods here, which registers the delegate by property
 * name in the owner's shared map. Each assignment builds a change event from the old and new
 * values, dispatches it, stores the new value and pushes it to every open collector of that field.
 * Per-field flows come from looking up the registered delegate by name, and the owner-level flow
 * combines all of them to re-emit the owner itself. Equality, hashing and the string form are all
 * computed from the owner id plus the current value of each registered field.
 */
package com.sydarex.temly.domain.architecturecomponents

import app.diff.ChangeEvents
import app.diff.Copyable
import app.diff.CopyableCollection
import app.diff.FlowSource
import app.diff.ReadOnlyList
import app.diff.diffCollections
import app.diff.diffLists
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

/**
 * Base for owners that pass their own type as PropertyOwner, so the combined flow and the property
 * lookups are typed to the concrete subclass.
 */
abstract class FlowMakerWithRegistry<PropertyOwner : FlowMakerWithRegistry<PropertyOwner>> :
        FlowSource<PropertyOwner>, Copyable {

    /**
     * Read by each factory method and captured by the delegate it creates, so every change event
     * carries the id the owner reported when that field was declared.
     */
    open val ownerId = -1L

    /**
     * Shared by reference with every delegate this owner creates, which each add themselves under
     * their property name; being a linked map, it keeps declaration order, which fixes the order
     * used by flow(), hashCode() and toString().
     */
    private val properties = mutableMapOf<String, FlowProperty<PropertyOwner, *>>()

    override fun flow(): Flow<PropertyOwner> {
        // The list of flows is taken from the map when flow() is called, so only fields registered
        // by then take part; combine emits once every field flow has produced a value, which
        // happens at once because each emits its current value first, and with no registered
        // fields it emits nothing.
        return combine(properties.values.map(FlowProperty<PropertyOwner, *>::flow)) {
            @Suppress("UNCHECKED_CAST")
            this as PropertyOwner
        }
    }

    /**
     * Having provideDelegate as an operator lets a `by` declaration on the owner run registration
     * at the point the field is declared.
     */
    interface PropertyProvider<PropertyOwner, PropertyValue> {
        operator fun provideDelegate(
                thisRef: PropertyOwner,
                prop: KProperty<*>
        ): ReadWriteProperty<PropertyOwner, PropertyValue>
    }

    /**
     * Holds one field's value, acts as its delegate and serves its flow; subclasses change only
     * how the change event is built.
     */
    open class FlowProperty<PropertyOwner : Any, PropertyValue>(
            private val ownerId: Long,
            var currentValue: PropertyValue,
            private val properties: MutableMap<String, FlowProperty<PropertyOwner, *>>
    ) : PropertyProvider<PropertyOwner, PropertyValue>,
            ReadWriteProperty<PropertyOwner, PropertyValue>,
            FlowSource<PropertyValue> {

        /**
         * A copy-on-write list lets setValue iterate while collectors add or remove their channels
         * from other coroutines.
         */
        private val flows: MutableList<Channel<PropertyValue>> =
                CopyOnWriteArrayList()

        override fun provideDelegate(
                thisRef: PropertyOwner,
                prop: KProperty<*>
        ): ReadWriteProperty<PropertyOwner, PropertyValue> {
            // A second field with the same name replaces the earlier entry, so only the last one
            // stays reachable by name.
            properties.put(prop.name, this)
            return this
        }

        override fun getValue(thisRef: PropertyOwner, property: KProperty<*>): PropertyValue {
            // Returns the stored reference itself; no copy is made on read.
            return currentValue
        }

        override fun setValue(
                thisRef: PropertyOwner,
                property: KProperty<*>,
                value: PropertyValue
        ) {
            // The event is built before currentValue is overwritten, so createChange still
            // receives the old value for comparison and diffing.
            createChange(
                    thisRef::class,
                    ownerId,
                    property,
                    currentValue,
                    value
            ).dispatch()

            currentValue = value
            // The channels are conflated, so trySend never suspends. A collector that has not yet
            // taken the previous value receives only the latest one.
            flows.forEach { flow -> flow.trySend(value) }
        }

        override fun flow(): Flow<PropertyValue> =
                flow {
                    // A new collector gets the value current at the moment it starts collecting,
                    // then receives later assignments through its own channel, which is registered
                    // first so that an assignment made while that value is handled is not lost.
                    val channel = Channel<PropertyValue>(Channel.CONFLATED)
                    flows.add(channel)
                    try {
                        emit(currentValue)
                        for (newValue in channel) {
                            emit(newValue)
                        }
                    } finally {
                        // The channel is never closed, so the loop ends only when the collector is
                        // cancelled; removing it here keeps setValue from sending to collectors
                        // that are gone.
                        flows.remove(channel)
                    }
                }

        /**
         * Compares by reference: assigning an equal but distinct object counts as a ValueChange,
         * while re-assigning the same object gives UnchangedValue.
         */
        open fun createChange(
                propertyOwnerClass: KClass<out Any>,
                ownerId: Long,
                property: KProperty<*>,
                oldValue: PropertyValue,
                newValue: PropertyValue
        ): ChangeEvents.Change {
            return if (oldValue === newValue) {
                ChangeEvents.Change.UnchangedValue(
                        propertyOwnerClass,
                        ownerId,
                        property,
                        newValue
                )
            } else {
                ChangeEvents.Change.ValueChange(
                        propertyOwnerClass,
                        ownerId,
                        property,
                        oldValue,
                        newValue
                )
            }
        }
    }

    /**
     * Used for Copyable fields, including nullable ones; the event gets the results of copy()
     * rather than the live objects, and a null value stays null.
     */
    class FlowableProperty<PropertyOwner : Any, PropertyValue : Copyable?>(
            ownerId: Long,
            value: PropertyValue,
            properties: MutableMap<String, FlowProperty<PropertyOwner, *>>
    ) : FlowProperty<PropertyOwner, PropertyValue>(
            ownerId,
            value,
            properties
    ) {

        override fun createChange(
                propertyOwnerClass: KClass<out Any>,
                ownerId: Long,
                property: KProperty<*>,
                oldValue: PropertyValue,
                newValue: PropertyValue
        ): ChangeEvents.Change {
            return if (oldValue === newValue) {
                ChangeEvents.Change.UnchangedValue(
                        propertyOwnerClass,
                        ownerId,
                        property,
                        newValue?.copy()
                )
            } else {
                ChangeEvents.Change.ValueChange(
                        propertyOwnerClass,
                        ownerId,
                        property,
                        oldValue?.copy(),
                        newValue?.copy()
                )
            }
        }
    }

    /**
     * For a new collection reference, the event lists only the removed and added items found by
     * diffCollections instead of the old and new values.
     */
    class CollectionProperty<PropertyOwner : Any, CollectionItem>(
            ownerId: Long,
            value: Collection<CollectionItem>,
            properties: MutableMap<String, FlowProperty<PropertyOwner, *>>
    ) : FlowProperty<PropertyOwner, Collection<CollectionItem>>(
            ownerId,
            value,
            properties
    ) {
        override fun createChange(
                propertyOwnerClass: KClass<out Any>,
                ownerId: Long,
                property: KProperty<*>,
                oldValue: Collection<CollectionItem>,
                newValue: Collection<CollectionItem>
        ): ChangeEvents.Change {
            return if (oldValue === newValue) {
                ChangeEvents.Change.UnchangedValue(
                        propertyOwnerClass,
                        ownerId,
                        property,
                        newValue
                )
            } else {
                val collectionDiff = diffCollections(oldValue, newValue)
                ChangeEvents.Change.CollectionChange(
                        propertyOwnerClass,
                        ownerId,
                        property,
                        collectionDiff.removedItems,
                        collectionDiff.addedItems
                )
            }
        }
    }

    /**
     * Same diff as CollectionProperty, but each removed and added item, or the whole collection
     * when the reference is unchanged, goes into the event through copy().
     */
    class CollectionValueProperty<PropertyOwner : Any, CollectionItem : Copyable, CollectionValue : CopyableCollection<CollectionItem>>(
            ownerId: Long,
            value: CollectionValue,
            properties: MutableMap<String, FlowProperty<PropertyOwner, *>>
    ) : FlowProperty<PropertyOwner, CollectionValue>(
            ownerId,
            value,
            properties
    ) {
        override fun createChange(
                propertyOwnerClass: KClass<out Any>,
                ownerId: Long,
                property: KProperty<*>,
                oldValue: CollectionValue,
                newValue: CollectionValue
        ): ChangeEvents.Change {
            return if (oldValue === newValue) {
                ChangeEvents.Change.UnchangedValue(
                        propertyOwnerClass,
                        ownerId,
                        property,
                        newValue.copy()
                )
            } else {
                val collectionDiff = diffCollections(oldValue, newValue)
                ChangeEvents.Change.CollectionChange(
                        propertyOwnerClass,
                        ownerId,
                        property,
                        collectionDiff.removedItems.map { it.copy() },
                        collectionDiff.addedItems.map { it.copy() }
                )
            }
        }
    }

    /**
     * For a new list reference, diffLists supplies moved, removed and added items, and all three
     * are passed into a ListChange.
     */
    class ListProperty<PropertyOwner : Any, ListItem>(
            ownerId: Long,
            value: List<ListItem>,
            properties: MutableMap<String, FlowProperty<PropertyOwner, *>>
    ) : FlowProperty<PropertyOwner, List<ListItem>>(
            ownerId,
            value,
            properties
    ) {
        override fun createChange(
                propertyOwnerClass: KClass<out Any>,
                ownerId: Long,
                property: KProperty<*>,
                oldValue: List<ListItem>,
                newValue: List<ListItem>
        ): ChangeEvents.Change {
            return if (oldValue === newValue) {
                ChangeEvents.Change.UnchangedValue(
                        propertyOwnerClass,
                        ownerId,
                        property,
                        newValue
                )
            } else {
                val diff = diffLists(oldValue, newValue)
                ChangeEvents.Change.ListChange(
                        propertyOwnerClass,
                        ownerId,
                        property,
                        diff.movedItems,
                        diff.removedItems,
                        diff.addedItems
                )
            }
        }
    }

    /**
     * Like ListProperty, but the unchanged value and each added entry's value are copied;
     * mapValuesTo keeps the added map's keys as they are and puts the copied values into a new
     * HashMap.
     */
    class IndexedListProperty<PropertyOwner : Any, ListItem : Copyable>(
            ownerId: Long,
            value: ReadOnlyList<ListItem>,
            properties: MutableMap<String, FlowProperty<PropertyOwner, *>>
    ) : FlowProperty<PropertyOwner, ReadOnlyList<ListItem>>(
            ownerId,
            value,
            properties
    ) {
        override fun createChange(
                propertyOwnerClass: KClass<out Any>,
                ownerId: Long,
                property: KProperty<*>,
                oldValue: ReadOnlyList<ListItem>,
                newValue: ReadOnlyList<ListItem>
        ): ChangeEvents.Change {
            return if (oldValue === newValue) {
                ChangeEvents.Change.UnchangedValue(
                        propertyOwnerClass,
                        ownerId,
                        property,
                        newValue.copy()
                )
            } else {
                val diff = diffLists(oldValue, newValue)
                ChangeEvents.Change.ListChange(
                        propertyOwnerClass,
                        ownerId,
                        property,
                        diff.movedItems,
                        diff.removedItems,
                        diff.addedItems.mapValuesTo(HashMap()) { (_, value) -> value.copy() }
                )
            }
        }
    }

    /**
     * Sets are diffed with diffCollections and reported as a CollectionChange, just like plain
     * collections.
     */
    class SetProperty<PropertyOwner : Any, SetItem>(
            ownerId: Long,
            value: Set<SetItem>,
            properties: MutableMap<String, FlowProperty<PropertyOwner, *>>
    ) : FlowProperty<PropertyOwner, Set<SetItem>>(
            ownerId,
            value,
            properties
    ) {
        override fun createChange(
                propertyOwnerClass: KClass<out Any>,
                ownerId: Long,
                property: KProperty<*>,
                oldValue: Set<SetItem>,
                newValue: Set<SetItem>
        ): ChangeEvents.Change {
            return if (oldValue === newValue) {
                ChangeEvents.Change.UnchangedValue(
                        propertyOwnerClass,
                        ownerId,
                        property,
                        newValue
                )
            } else {
                val collectionDiff = diffCollections(oldValue, newValue)
                ChangeEvents.Change.CollectionChange(
                        propertyOwnerClass,
                        ownerId,
                        property,
                        collectionDiff.removedItems,
                        collectionDiff.addedItems
                )
            }
        }
    }

    /**
     * Each factory call returns a fresh delegate bound to this owner's map; it is registered only
     * once it is used with `by` on a property.
     */
    fun <PropertyValue> flowOf(value: PropertyValue): PropertyProvider<PropertyOwner, PropertyValue> {
        return FlowProperty(ownerId, value, properties)
    }

    fun <PropertyValue : Copyable> flowOfFlowable(value: PropertyValue): PropertyProvider<PropertyOwner, PropertyValue> {
        return FlowableProperty(ownerId, value, properties)
    }

    // fieldSync and childFieldSync are the names Card2 and GradeRecord use for flowOf and
    // flowOfFlowable; childFieldSync also takes a nullable child.
    fun <PropertyValue> fieldSync(value: PropertyValue) = flowOf(value)

    /**
     * Unlike flowOfFlowable, the type bound here admits null.
     */
    fun <PropertyValue : Copyable?> childFieldSync(value: PropertyValue): PropertyProvider<PropertyOwner, PropertyValue> {
        return FlowableProperty(ownerId, value, properties)
    }

    fun <CollectionItem> flowOfCollection(
            initialValue: Collection<CollectionItem>
    ): PropertyProvider<PropertyOwner, Collection<CollectionItem>> {
        return CollectionProperty(ownerId, initialValue, properties)
    }

    fun <CollectionItem : Copyable, CollectionValue : CopyableCollection<CollectionItem>> flowOfCollectionFlowable(
            initialValue: CollectionValue
    ): PropertyProvider<PropertyOwner, CollectionValue> {
        return CollectionValueProperty(ownerId, initialValue, properties)
    }

    fun <ListItem> flowOfList(
            initialValue: List<ListItem>
    ): PropertyProvider<PropertyOwner, List<ListItem>> {
        return ListProperty(ownerId, initialValue, properties)
    }

    fun <ListItem : Copyable> flowOfIndexedList(
            initialValue: ReadOnlyList<ListItem>
    ): PropertyProvider<PropertyOwner, ReadOnlyList<ListItem>> {
        return IndexedListProperty(ownerId, initialValue, properties)
    }

    fun <SetItem> flowOfSet(
            initialValue: Set<SetItem>
    ): PropertyProvider<PropertyOwner, Set<SetItem>> {
        return SetProperty(ownerId, initialValue, properties)
    }

    /**
     * Finds the delegate by the property's name; a property not declared through one of these
     * factories has no entry, and casting that null to the non-null type throws.
     */
    @Suppress("UNCHECKED_CAST")
    fun <PropertyValue> flowOfProperty(property: KProperty1<PropertyOwner, PropertyValue>): Flow<PropertyValue> =
            (properties[property.name] as FlowSource<PropertyValue>).flow()

    /**
     * Other names callers use for flowOfProperty(property).
     */
    fun <PropertyValue> observe(property: KProperty1<PropertyOwner, PropertyValue>) = flowOfProperty(property)

    fun <PropertyValue> propertyFlow(property: KProperty1<PropertyOwner, PropertyValue>) = flowOfProperty(property)

    fun <PropertyValue> select(property: KProperty1<PropertyOwner, PropertyValue>) = flowOfProperty(property)

    fun <PropertyValue> watch(property: KProperty1<PropertyOwner, PropertyValue>) = flowOfProperty(property)

    fun <PropertyValue> observeProperty(property: KProperty1<PropertyOwner, PropertyValue>) = flowOfProperty(property)

    /**
     * Two owners are equal only if they are of the same runtime class, have the same ownerId, and
     * each field registered on this one has an equal current value on the other.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other == null || this::class != other::class) return false

        other as FlowMakerWithRegistry<*>
        if (ownerId != other.ownerId) return false

        // The non-local return ends equals with false as soon as the other owner lacks a field
        // with this key.
        return properties.all { (key, currentProperty) ->
            val otherProperty: FlowProperty<*, *> =
                    other.properties[key] ?: return false

            currentProperty.currentValue == otherProperty.currentValue
        }
    }

    /**
     * Starts from the id's hash and folds in each field's value in declaration order; for example,
     * id 5 and one field whose value hashes to 7 give 31 * 5 + 7 = 162, and a null value adds 0.
     */
    override fun hashCode(): Int {
        return properties.values.fold(ownerId.hashCode()) { acc, property ->
            val value = property.currentValue
            31 * acc + (value?.hashCode() ?: 0)
        }
    }

    /**
     * Lists the id first, then each field as name=value in declaration order, so id 3 with a field
     * name set to Ann prints "(id=3, name=Ann)".
     */
    override fun toString(): String =
            listOf("id=$ownerId")
                    .plus(
                            properties
                                    .map { (key, property) ->
                                        "$key=${property.currentValue}"
                                    }
                    )
                    .joinToString(
                            prefix = "(",
                            postfix = ")"
                    )
}
