package com.sydarex.temly.domain.entity

import app.cards.IntMapper

/**
 * How a card's grade changes after a correct answer.
 */
enum class GradeChangeOnCorrectAnswer(private val change: (Int) -> Int) : IntMapper {
    DoNotChange({ it }),
    PlusOne({ it + 1 }),
    PlusTwo({ it + 2 }),
    DoubleIt({ maxOf(it * 2, 1) });

    override fun apply(value: Int): Int = change(value)
}
