package app.exercise.adapter

import com.soywiz.klock.DateTimeSpan

/**
 * A row of the grade intervals list: the interval a grade gives, and whether it is the chosen one.
 */
data class IntervalItem(
    val grade: Int,
    val interval: DateTimeSpan,
    val selected: Boolean,
)
