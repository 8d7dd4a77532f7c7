package com.sydarex.temly.domain.architecturecomponents

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

/**
 * A class that can be converted to a [Flow] of the [PropertyOwner] receiver.
 * All properties should be defined using initially delegates.
 *
 * Equality of instances is determined by comparing the current values of their delegated properties.
 */
abstract class FlowMaker<PropertyOwner : FlowMaker<PropertyOwner>> : Flowable<PropertyOwner> {

    /**
     * Carrier to a property delegate [FlowableProperty].
     *
     * @param PropertyOwner data container to which the delegate is attached to.
     * @param PropertyValue the delegate value.
     */
    interface PropertyDelegateProvider<PropertyOwner, PropertyValue> {

        /**
         * @param thisRef data container to which the delegate is attached to.
         * @param prop KProperty this delegate is bound to.
         */
        operator fun provideDelegate(thisRef: PropertyOwner, prop: KProperty<*>): ReadWriteProperty<PropertyOwner, PropertyValue>
    }

    /**
     * Keyed by property name in declaration order, since mutableMapOf keeps insertion order. Only
     * properties declared with initially are registered here, so only they take part in flowOf,
     * flow, equals, hashCode and toString.
     */
    private val properties: MutableMap<String, FlowableProperty<PropertyOwner, *>> = mutableMapOf()

    /**
     * Creates a property delegate carrier for initial value.
     *
     * Example of usage:
     * val serializableProperty by initially(Int.MAX_VALUE)
     *
     * @param PropertyValue the delegate value.
     * @param initialValue the delegate initial value.
     */
    fun <PropertyValue> initially(initialValue: PropertyValue): PropertyDelegateProvider<PropertyOwner, PropertyValue> =
        InitialValueDelegateProvider(initialValue)


    /**
     * Creates a [Flow] emitting the values of the given property of the [PropertyOwner] data container.
     *
     * @param PropertyValue the type of property value by which downstream is interested in.
     * @param property property value by which downstream is interested in.
     */
    @Suppress("UNCHECKED_CAST")
    fun <PropertyValue> flowOf(property: KProperty1<PropertyOwner, PropertyValue>): Flow<PropertyValue> =
        (properties[property.name] /* cast guaranteed by <PropertyName, PropertyValue>*/ as Flowable<PropertyValue>).flow()

    /**
     * Other names callers use for flowOf(property).
     */
    fun <PropertyValue> observe(property: KProperty1<PropertyOwner, PropertyValue>) = flowOf(property)

    fun <PropertyValue> propertyFlow(property: KProperty1<PropertyOwner, PropertyValue>) = flowOf(property)

    fun <PropertyValue> select(property: KProperty1<PropertyOwner, PropertyValue>) = flowOf(property)

    fun <PropertyValue> watch(property: KProperty1<PropertyOwner, PropertyValue>) = flowOf(property)

    fun <PropertyValue> observeProperty(property: KProperty1<PropertyOwner, PropertyValue>) = flowOf(property)

    fun <PropertyValue> flowOfProperty(property: KProperty1<PropertyOwner, PropertyValue>) = flowOf(property)

    fun <PropertyValue> flow(property: KProperty1<PropertyOwner, PropertyValue>) = flowOf(property)

    /**
     * Creates a [Flow] of the entire [PropertyOwner].
     *
     * Emission gets always triggered if any of the [PropertyOwner]'s properties change.
     */
    @Suppress("UNCHECKED_CAST")
    override fun flow(): Flow<PropertyOwner> =
        combine(properties.map { it.value.flow() }) {
            // The combined values are ignored, and the owner itself is emitted after any property
            // changes.
            this as PropertyOwner
        }

    /**
     * Equality comparison method which simplifies each property to [PropertyValue] member of [PropertyOwner].
     *
     * Comparison is such object by object comparison.
     * If each member of this is found equal as member of the other object, equals returns true at the end.
     * Otherwise, false is returned.
     * If this object has no members, no items get enumerated and result remains true.
     *
     * @return true = equal, false otherwise.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Instances of different subclasses are never equal, even if their property names match.
        if (this::class != other?.let { it::class }) return false

        other as FlowMaker<*>

        // Same class means the same delegated properties, so checking this side's keys covers
        // both.
        properties.entries.forEach { (key, value) ->
            val otherProperty =
                other.properties[key] ?: return false

            if (value.getCurrentValue() != otherProperty.getCurrentValue())
                return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = 0
        properties.values.forEach {
            // Nulls count as 0. Values 1 and 2 give 31 * (31 * 0 + 1) + 2 = 33.
            result = 31 * result + (it.getCurrentValue()?.hashCode() ?: 0)
        }
        return result
    }

    override fun toString(): String {
        // Two properties a = 1 and b = x print as "(a=1, b=x)".
        return properties.entries.joinToString(", ", "(", ")") {
            "${it.key}=${it.value.getCurrentValue()}"
        }
    }

    /**
     * Property delegate provider implementation. Composes a property delegate [FlowableProperty] carrier initially to callsite's [KProperty]
     * and registers it in this [FlowMaker].
     */
    inner class InitialValueDelegateProvider<PropertyValue>(
        private val initialValue: PropertyValue
    ) : PropertyDelegateProvider<PropertyOwner, PropertyValue> {

        override operator fun provideDelegate(
            thisRef: PropertyOwner,
            prop: KProperty<*>
        ): ReadWriteProperty<PropertyOwner, PropertyValue> {
            // Runs when the delegated property is initialised during construction, so each
            // instance registers its own delegates.
            return FlowableProperty<PropertyOwner, PropertyValue>(initialValue)
                .also { properties[prop.name] = it }
        }

    }

    /**
     * A delegated property which sends each newly set value to the channels of its active collectors.
     */
    class FlowableProperty<PropertyOwner, PropertyValue>(
        initialValue: PropertyValue,
    ) : ReadWriteProperty<PropertyOwner, PropertyValue>, Flowable<PropertyValue> {

        /**
         * Property value.
         */
        private var value: PropertyValue = initialValue

        /**
         * Channels of the active collectors of [flow].
         */
        private val subscribers: MutableList<Channel<PropertyValue>> = CopyOnWriteArrayList()

        /**
         * Getter of this delegate value.
         */
        override fun getValue(thisRef: PropertyOwner, property: KProperty<*>): PropertyValue = value

        /**
         * Setter of this delegate value.
         */
        @Suppress("DEPRECATION")
        override fun setValue(thisRef: PropertyOwner, property: KProperty<*>, value: PropertyValue) {
            this.value = value
            // offer does not suspend, so the setter can run from ordinary code.
            // CopyOnWriteArrayList lets collectors subscribe or unsubscribe during this loop.
            subscribers.forEach { it.trySend(value) }
        }

        /**
         * Value of the interest downstream is interested in.
         */
        fun getCurrentValue(): PropertyValue = value

        /**
         * Sets the value without notifying the collectors.
         */
        fun setCurrentValue(value: PropertyValue) {
            // Collectors see this value only through a later setValue, but equals, hashCode and
            // toString see it at once.
            this.value = value
        }

        /**
         * @return a [Flow] for this specific member of [PropertyOwner].
         * It emits the current value first, then every value set afterwards (conflated).
         */
        override fun flow(): Flow<PropertyValue> = flow {
            // CONFLATED keeps just the latest unsent value, so offer in setValue never has to wait
            // and a slow collector skips intermediate values. The channel is registered before the
            // first emit, so a value set while the collector handles it is not lost.
            val channel = Channel<PropertyValue>(Channel.CONFLATED)
            subscribers.add(channel)
            try {
                emit(getCurrentValue())
                for (value in channel) emit(value)
            } finally {
                // Runs on cancellation or completion of the collector, so setValue stops offering
                // to channels nobody reads.
                subscribers.remove(channel)
            }
        }
    }
}
