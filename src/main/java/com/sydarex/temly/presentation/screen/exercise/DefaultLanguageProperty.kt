/*
 * Holds a reference to a SpeakerImpl.SpeakerState's defaultLanguage property that can be used as a
 * getter function.
 */
package com.sydarex.temly.presentation.screen.exercise

import com.sydarex.temly.presentation.common.SpeakerImpl

val DefaultLanguageProperty = SpeakerImpl.SpeakerState::defaultLanguage
