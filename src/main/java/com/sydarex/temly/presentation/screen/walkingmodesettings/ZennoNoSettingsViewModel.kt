package com.sydarex.temly.presentation.screen.walkingmodesettings

import app.zennono.settings.ZennoNoPreference
import app.core.common.flow.extensions.share
import e.b.z3.k
import kotlinx.coroutines.flow.map

class ZennoNoSettingsViewModel(
    zennoNoPreference: ZennoNoPreference
) {
    /**
     * All six gesture states below are derived from this one key-gesture map flow.
     */
    private val keyGestureMapState = zennoNoPreference.flowOfProperty(ZennoNoPreference::keyGestureMap).share()

    /**
     * getValue throws NoSuchElementException when a key is absent, so every emitted keyGestureMap
     * must hold an entry for each of the six gestures read here.
     */
    private val volumeUpSinglePressState = k.l0(keyGestureMapState.map { it.getValue(KeyGesture.VOLUME_UP_SINGLE_PRESS) })
    private val volumeUpDoublePressState = k.l0(keyGestureMapState.map { it.getValue(KeyGesture.VOLUME_UP_DOUBLE_PRESS) })
    private val volumeUpLongPressState = k.l0(keyGestureMapState.map { it.getValue(KeyGesture.VOLUME_UP_LONG_PRESS) })

    private val volumeDownSinglePressState = k.l0(keyGestureMapState.map { it.getValue(KeyGesture.VOLUME_DOWN_SINGLE_PRESS) })
    private val volumeDownDoublePressState = k.l0(keyGestureMapState.map { it.getValue(KeyGesture.VOLUME_DOWN_DOUBLE_PRESS) })
    private val volumeDownLongPressState = k.l0(keyGestureMapState.map { it.getValue(KeyGesture.VOLUME_DOWN_LONG_PRESS) })

    val volumeDownDoublePress get() = volumeDownDoublePressState
    val volumeDownLongPress get() = volumeDownLongPressState
    val volumeDownSinglePress get() = volumeDownSinglePressState
    val volumeUpDoublePress get() = volumeUpDoublePressState
    val volumeUpLongPress get() = volumeUpLongPressState
    val volumeUpSinglePress get() = volumeUpSinglePressState
}
