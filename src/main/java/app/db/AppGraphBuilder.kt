/*
 * Builds the app's SQLDelight database. createComponent opens the Android driver over the database
 * file with foreign keys on. createDatabase wraps a driver in the column adapters that store
 * dates, deck id sets, spans and pronunciation events as longs and strings.
 */
package app.db

import android.content.Context
import app.AppDatabase
import app.card.db.createDatabase
import app.card.db.schema
import app.cards.PlaybackEvent
import app.db.model.CardDb
import app.db.model.DeckDb
import app.db.model.DeckListDb
import app.db.model.ExercisePreference
import app.db.model.Grading
import app.db.model.Interval
import app.db.model.PronunciationDb
import app.db.model.PronunciationPlanDb
import com.soywiz.klock.DateTime
import com.soywiz.klock.DateTimeSpan
import com.soywiz.klock.MonthSpan
import com.soywiz.klock.TimeSpan
import com.squareup.sqldelight.ColumnAdapter
import com.squareup.sqldelight.EnumColumnAdapter
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Opens the app's database file and builds the database over it with the column adapters.
 */
object AppGraphBuilder {
    private const val DATABASE_NAME = "temly.db"

    /** DateTime as its unix time in milliseconds. */
    val dateTimeAdapter = object : ColumnAdapter<DateTime, Long> {
        // Both directions use milliseconds since the epoch, so encode drops anything finer than a
        // millisecond.
        override fun decode(databaseValue: Long): DateTime = DateTime.fromUnix(databaseValue)

        override fun encode(value: DateTime): Long = value.unixMillisLong
    }

    /** Deck ids joined by commas; the empty set is the empty string. */
    val deckIdsAdapter = object : ColumnAdapter<Set<Long>, String> {
        // The empty check is needed because splitting an empty string gives one empty part, which
        // toLong would reject. For example, "3,7" decodes to {3, 7} in that order.
        override fun decode(databaseValue: String): Set<Long> =
            if (databaseValue.isEmpty()) emptySet()
            else databaseValue.split(',').mapTo(LinkedHashSet()) { it.toLong() }

        // The set's iteration order decides the stored order, and decode keeps it with a
        // LinkedHashSet.
        override fun encode(value: Set<Long>): String = value.joinToString(",")
    }

    /** "<total months>,<milliseconds>", e.g. "1,86400000.0" for one month and one day. */
    val dateTimeSpanAdapter = object : ColumnAdapter<DateTimeSpan, String> {
        override fun decode(databaseValue: String): DateTimeSpan {
            // Takes the first two comma-separated parts. Months are total months, so one year and
            // two months are stored as 14.
            val (months, milliseconds) = databaseValue.split(',')
            return DateTimeSpan(MonthSpan(months.toInt()), TimeSpan(milliseconds.toDouble()))
        }

        override fun encode(value: DateTimeSpan): String =
            "${value.monthSpan.totalMonths},${value.timeSpan.milliseconds}"
    }

    /** Events joined by commas: "silence", "marker", "delay:<milliseconds>". */
    val pronunciationEventsAdapter = object : ColumnAdapter<List<PlaybackEvent>, String> {
        // Has the same empty-string check as deckIdsAdapter, so an empty event list reads back as
        // an empty list.
        override fun decode(databaseValue: String): List<PlaybackEvent> =
            if (databaseValue.isEmpty()) emptyList()
            else databaseValue.split(',').map {
                // Any token other than silence or marker is read as a delay: the prefix is removed
                // and the rest is parsed as milliseconds.
                when {
                    it == "silence" -> PlaybackEvent.Silence
                    it == "marker" -> PlaybackEvent.Marker
                    else -> PlaybackEvent.Delay(TimeSpan(it.removePrefix("delay:").toDouble()))
                }
            }

        // Delays write their milliseconds as a Double, so a 250 ms delay is stored as
        // "delay:250.0".
        override fun encode(value: List<PlaybackEvent>): String = value.joinToString(",") {
            when (it) {
                PlaybackEvent.Silence -> "silence"
                PlaybackEvent.Marker -> "marker"
                is PlaybackEvent.Delay -> "delay:${it.timeSpan.milliseconds}"
            }
        }
    }

    fun createComponent(app: Context): SqlDriver {
        // The same schema goes to the driver and its callback, which creates or upgrades the
        // tables from it.
        val schema = AppDatabase::class.schema()
        // CardDb and IntervalDb delete with their parent rows (ON DELETE CASCADE), which SQLite
        // only does with foreign keys on, and they are off by default on every connection.
        return AndroidSqliteDriver(schema, app, DATABASE_NAME, callback = object : AndroidSqliteDriver.Callback(schema) {
            override fun onConfigure(db: SupportSQLiteDatabase) {
                // onConfigure runs for each opened connection before it is used, so the setting
                // holds on every connection.
                db.setForeignKeyConstraintsEnabled(true)
            }
        })
    }

    /**
     * Each table adapter gets one column adapter per adapted column, in the order of that table's
     * generated Adapter constructor. Enum columns use EnumColumnAdapter.
     */
    fun createDatabase(driver: SqlDriver): AppDatabase = AppDatabase::class.createDatabase(
        driver,
        CardDb.Adapter(dateTimeAdapter),
        DeckDb.Adapter(dateTimeAdapter, dateTimeAdapter),
        DeckListDb.Adapter(deckIdsAdapter),
        DeckReviewPreference.Adapter(EnumColumnAdapter(), EnumColumnAdapter()),
        ExercisePreference.Adapter(EnumColumnAdapter(), EnumColumnAdapter()),
        FileFormat.Adapter(EnumColumnAdapter()),
        Grading.Adapter(EnumColumnAdapter(), EnumColumnAdapter(), EnumColumnAdapter(), EnumColumnAdapter()),
        Interval.Adapter(dateTimeSpanAdapter),
        KeyGestureMap.Adapter(EnumColumnAdapter(), EnumColumnAdapter()),
        PronunciationDb.Adapter(localeCodec, localeCodec),
        PronunciationPlanDb.Adapter(pronunciationEventsAdapter),
        TipStateDb.Adapter(dateTimeAdapter)
    )
}
