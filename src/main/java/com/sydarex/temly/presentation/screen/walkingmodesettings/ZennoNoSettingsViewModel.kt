/*
 * Exposes the value stored for each of six volume-key gestures as its own flow, all derived from
 * one key-gesture map read from ZennoNoPreference. Each flow picks a single entry from that map
 * and drops consecutive repeats, so collectors get a new value only when that gesture's entry
 * differs from the previous one.
 */
package com.sydarex.temly.presentation.screen.walkingmodesettings

import app.zennono.settings.ZennoNoPreference
import app.diff.share
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class ZennoNoSettingsViewModel(
    zennoNoPreference: ZennoNoPreference
) {
    private val keyGestureMapState = zennoNoPreference.flowOfProperty(ZennoNoPreference::keyGestureMap).share()

    /**
     * getValue throws NoSuchElementException when the map lacks the key, so the stored map must
     * hold an entry for every gesture read here.
     */
    private val volumeUpSinglePressState = keyGestureMapState.map { it.getValue(KeyGesture.VOLUME_UP_SINGLE_PRESS) }.distinctUntilChanged()
    private val volumeUpDoublePressState = keyGestureMapState.map { it.getValue(KeyGesture.VOLUME_UP_DOUBLE_PRESS) }.distinctUntilChanged()
    private val volumeUpLongPressState = keyGestureMapState.map { it.getValue(KeyGesture.VOLUME_UP_LONG_PRESS) }.distinctUntilChanged()

    private val volumeDownSinglePressState = keyGestureMapState.map { it.getValue(KeyGesture.VOLUME_DOWN_SINGLE_PRESS) }.distinctUntilChanged()
    private val volumeDownDoublePressState = keyGestureMapState.map { it.getValue(KeyGesture.VOLUME_DOWN_DOUBLE_PRESS) }.distinctUntilChanged()
    private val volumeDownLongPressState = keyGestureMapState.map { it.getValue(KeyGesture.VOLUME_DOWN_LONG_PRESS) }.distinctUntilChanged()

    /**
     * Each getter returns the same flow instance every time it is read, rather than building a new
     * pipeline.
     */
    val volumeDownDoublePress get() = volumeDownDoublePressState
    val volumeDownLongPress get() = volumeDownLongPressState
    val volumeDownSinglePress get() = volumeDownSinglePressState
    val volumeUpDoublePress get() = volumeUpDoublePressState
    val volumeUpLongPress get() = volumeUpLongPressState
    val volumeUpSinglePress get() = volumeUpSinglePressState
}
