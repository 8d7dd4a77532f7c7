/*
 * Holds a property reference to isPreparingToSpeak on the speaker state.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.presentation.common.SpeakerImpl

val PreparingToSpeakProperty = SpeakerImpl.SpeakerState::isPreparingToSpeak
