/*
 * Lets Pronunciation.questionLanguage be read and written through a property reference, mirroring
 * the answerLanguage object for the other Locale.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.domain.entity.Pronunciation
import java.util.Locale
import kotlin.jvm.internal.MutablePropertyReference1Impl

private object QuestionLanguageProperty : MutablePropertyReference1Impl(
    Pronunciation::class.java,
    "questionLanguage",
    "getQuestionLanguage()Ljava/util/Locale;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Pronunciation).questionLanguage
    /**
     * Null or a non-Locale value throws on the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Pronunciation).questionLanguage = value as Locale
    }
}
