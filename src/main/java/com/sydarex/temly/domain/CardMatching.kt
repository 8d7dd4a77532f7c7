package com.sydarex.temly.domain

import app.cards.Card

/**
 * A card matches a search text when its question or answer contains it, ignoring case.
 */
fun Card.matchesFilter(text: String): Boolean =
    question.contains(text, ignoreCase = true) || answer.contains(text, ignoreCase = true)
