/*
 * Exposes ExercisePreference.pronunciation as a property reference object, and its Pronunciation
 * value is the receiver type of the questionLanguage and answerLanguage property objects.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.domain.entity.ExercisePreference
import com.sydarex.temly.domain.entity.Pronunciation
import kotlin.jvm.internal.MutablePropertyReference1Impl

private object PronunciationProperty : MutablePropertyReference1Impl(
    ExercisePreference::class.java,
    "pronunciation",
    "getPronunciation()Lcom/sydarex/temly/domain/entity/Pronunciation;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as ExercisePreference).pronunciation
    /**
     * Replaces the whole Pronunciation, and a null value throws on the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ExercisePreference).pronunciation = value as Pronunciation
    }
}
