/*
 * Serializable enum of three step kinds: speak the question, speak the answer, or wait.
 */
package com.sydarex.temly.presentation.screen.pronunciationplan

import kotlinx.serialization.Serializable

@Serializable
enum class PronunciationEventType { SpeakQuestion, SpeakAnswer, Delay }
