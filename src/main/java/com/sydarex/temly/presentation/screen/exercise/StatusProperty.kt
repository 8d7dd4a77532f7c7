/*
 * Holds a reference to a SpeakerImpl.SpeakerState's status property that can be used as a getter
 * function.
 */
package com.sydarex.temly.presentation.screen.exercise

import com.sydarex.temly.presentation.common.SpeakerImpl

val StatusProperty = SpeakerImpl.SpeakerState::status
