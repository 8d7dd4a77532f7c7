/*
 * Lets Pronunciation.answerLanguage be read and written through a property reference, casting each
 * untyped receiver and value.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.domain.entity.Pronunciation
import java.util.Locale
import kotlin.jvm.internal.MutablePropertyReference1Impl

private object AnswerLanguageProperty : MutablePropertyReference1Impl(
    Pronunciation::class.java,
    "answerLanguage",
    "getAnswerLanguage()Ljava/util/Locale;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Pronunciation).answerLanguage
    /**
     * A null or non-Locale value fails the cast and throws, leaving the field unchanged.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Pronunciation).answerLanguage = value as Locale
    }
}
