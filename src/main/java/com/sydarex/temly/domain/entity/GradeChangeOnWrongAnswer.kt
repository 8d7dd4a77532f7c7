package com.sydarex.temly.domain.entity

import app.cards.IntMapper

/**
 * How a card's grade changes after a wrong answer; a grade never drops below 0.
 */
enum class GradeChangeOnWrongAnswer(private val change: (Int) -> Int) : IntMapper {
    DoNotChange({ it }),
    MinusOne({ maxOf(it - 1, 0) }),
    MinusTwo({ maxOf(it - 2, 0) }),
    HalveIt({ it / 2 }),
    SetToZero({ 0 });

    override fun apply(value: Int): Int = change(value)
}
