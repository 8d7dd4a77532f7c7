/*
 * Holds a reference to a SpeakerImpl.SpeakerState's status property, the same property that
 * StatusProperty refers to.
 */
package com.sydarex.temly.presentation.screen.exercise

import com.sydarex.temly.presentation.common.SpeakerImpl

val StatusPropertyAlt = SpeakerImpl.SpeakerState::status
