/*
 * Holds a reference to a Card's isLearned property that can be used as a getter function.
 */
package com.sydarex.temly.presentation.screen.exercise

import com.sydarex.temly.domain.entity.Card

val IsLearnedProperty = Card::isLearned
