package soldatro.presets

import android.content.Context
import app.cards.IntervalSchedule
import com.soywiz.klock.DateTimeSpan
import com.sydarex.temly.R

/**
 * Display text of an interval scheme: the waiting period of each grade in grade order.
 */
object IntervalFormat {

    fun format(intervalScheme: IntervalSchedule, context: Context): String =
        intervalScheme.intervals.sortedBy { it.grade }.joinToString(", ") { formatSpan(it.value, context) }

    /**
     * Months, then days, hours and minutes of the span; the parts that are zero are left out.
     */
    fun formatSpan(span: DateTimeSpan, context: Context): String {
        val millis = span.timeSpan.millisecondsLong
        val parts = listOfNotNull(
            span.monthSpan.totalMonths.takeIf { it > 0 }?.let { context.getString(R.string.interval_months, it) },
            (millis / DAY).toInt().takeIf { it > 0 }?.let { context.getString(R.string.interval_days, it) },
            (millis % DAY / HOUR).toInt().takeIf { it > 0 }?.let { context.getString(R.string.interval_hours, it) },
            (millis % HOUR / MINUTE).toInt().takeIf { it > 0 }?.let { context.getString(R.string.interval_minutes, it) },
        )
        return if (parts.isEmpty()) context.getString(R.string.interval_minutes, 0) else parts.joinToString(" ")
    }

    private const val MINUTE = 60_000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR
}
