/*
 * Gives Deck.exercisePreference a property reference object, so code holding only an untyped Deck
 * receiver can read or replace the field.
 */
package com.sydarex.temly.presentation.screen.player.view

import app.cards.Deck
import com.sydarex.temly.domain.entity.ExercisePreference
import kotlin.jvm.internal.MutablePropertyReference1Impl

private object ExercisePreferenceProperty : MutablePropertyReference1Impl(
    Deck::class.java,
    "exercisePreference",
    "getExercisePreference()Lcom/sydarex/temly/domain/entity/ExercisePreference;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Deck).exercisePreference
    /**
     * Replaces the whole ExercisePreference, and a null value throws on the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Deck).exercisePreference = value as ExercisePreference
    }
}
