/*
 * Gives app.cards DeckGroup and Card2 this package's domain model names.
 */
package com.renrodor.app.domain.model

typealias DeckList = app.cards.DeckGroup
typealias ExercisePreferences = app.cards.Card2
