/*
 * Enumerates three speaking states: Speaking, NotSpeaking and CannotSpeak.
 */
package com.sydarex.temly.presentation.screen.exercise

enum class SpeakingStatus {
    Speaking,
    NotSpeaking,
    CannotSpeak
}
