/*
 * Holds a reference to a Pronunciation's answerLanguage property that can be used as a getter
 * function.
 */
package com.sydarex.temly.presentation.screen.exercise

import com.sydarex.temly.domain.entity.Pronunciation

val AnswerLanguageProperty = Pronunciation::answerLanguage
