/*
 * Reads and writes the questionLanguage Locale of CardSettings through a mutable property
 * reference, casting the untyped receiver and, on set, the value.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.cards.CardSettings
import java.util.Locale
import kotlin.jvm.internal.MutablePropertyReference1Impl

object QuestionLanguageProperty : MutablePropertyReference1Impl(CardSettings::class.java, "questionLanguage", "getQuestionLanguage()Ljava/util/Locale;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as CardSettings).questionLanguage
    override fun set(receiver: Any?, value: Any?) { (receiver as CardSettings).questionLanguage = value as Locale }
}
