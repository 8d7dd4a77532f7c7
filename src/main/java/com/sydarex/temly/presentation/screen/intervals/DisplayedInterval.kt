package com.sydarex.temly.presentation.screen.intervals

import android.content.Context
import app.cards.schedule.CardUtils
import com.soywiz.klock.DateTimeSpan
import com.soywiz.klock.MonthSpan
import com.soywiz.klock.days
import com.soywiz.klock.hours
import com.soywiz.klock.minutes
import com.sydarex.temly.R
import com.sydarex.temly.domain.architecturecomponents.FlowMaker

/**
 * An interval as the user edits it: a whole number of one unit. The value is null while the
 * entered text is no number.
 */
class DisplayedInterval(
    value: Int?,
    unit: IntervalUnit,
) : FlowMaker<DisplayedInterval>() {

    var value: Int? by initially(value)

    var unit: IntervalUnit by initially(unit)

    /**
     * An empty value or one below 1 is no interval.
     */
    val isValid: Boolean get() = value?.let { it > 0 } ?: false

    /**
     * Only for a valid interval.
     */
    fun toDateTimeSpan(): DateTimeSpan {
        val number = value!!
        return when (unit) {
            IntervalUnit.Minutes -> CardUtils.ofDuration(number.minutes)
            IntervalUnit.Hours -> CardUtils.ofDuration(number.hours)
            IntervalUnit.Days -> CardUtils.ofDuration(number.days)
            IntervalUnit.Months -> CardUtils.ofMonths(MonthSpan(number))
        }
    }

    /**
     * The number and its unit, e.g. "2 days".
     */
    fun toText(context: Context): String {
        val number = value ?: 0
        return "$number " + context.resources.getQuantityString(unit.pluralsResId, number)
    }

    enum class IntervalUnit(val pluralsResId: Int) {
        Minutes(R.plurals.interval_unit_minutes),
        Hours(R.plurals.interval_unit_hours),
        Days(R.plurals.interval_unit_days),
        Months(R.plurals.interval_unit_months),
    }

    companion object {
        /**
         * Takes the largest unit that divides the span: months if it has months, else days, hours
         * or minutes.
         */
        fun from(span: DateTimeSpan): DisplayedInterval {
            val months = span.monthSpan.totalMonths
            if (months != 0) {
                return DisplayedInterval(months, IntervalUnit.Months)
            }
            val minutes = span.timeSpan.minutes.toLong()
            return when {
                minutes % (24 * 60) == 0L -> DisplayedInterval((minutes / (24 * 60)).toInt(), IntervalUnit.Days)
                minutes % 60 == 0L -> DisplayedInterval((minutes / 60).toInt(), IntervalUnit.Hours)
                else -> DisplayedInterval(minutes.toInt(), IntervalUnit.Minutes)
            }
        }

        fun ofDuration(span: DateTimeSpan) = from(span)

        fun fromDateTimeSpan(span: DateTimeSpan) = from(span)
    }
}
