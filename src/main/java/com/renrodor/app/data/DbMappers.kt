package com.renrodor.app.data

import app.cards.Card
import app.cards.Deck
import app.cards.DeckGroup
import app.cards.GradeRecord
import app.db.model.CardDb
import app.db.model.DeckDb
import app.db.model.DeckListDb
import app.db.model.Interval

/**
 * The card's row in deck deckId at position ordinal.
 */
fun Card.toCardDb(deckId: Long, ordinal: Int) =
    CardDb(ownerId, deckId, ordinal, question, answer, lap, isLearned, grade, lastTestedAt)

/**
 * The deck's row; its exercise preference is referred to by id.
 */
fun Deck.toDeckDb() =
    DeckDb(ownerId, name, createdAt, lastTestedAt, exercisePreference.ownerId, isPinned)

fun DeckGroup.toDeckListDb() = DeckListDb(ownerId, name, color, deckIds)

/**
 * The interval row of this record within the interval scheme ownerId.
 */
fun GradeRecord.toIntervalDb(ownerId: Long) = Interval(this.ownerId, ownerId, grade, value)
