/*
 * Serializes a klock DateTimeSpan as one string, with the total months and the milliseconds joined
 * by a pipe.
 */
package app.serialization

import com.soywiz.klock.DateTimeSpan
import com.soywiz.klock.MonthSpan
import com.soywiz.klock.TimeSpan
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// Encoded as "<total months>|<milliseconds>"
object DateTimeSpanSerializer : KSerializer<DateTimeSpan> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("DateTimeSpan", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: DateTimeSpan) {
        // For example, 14 months plus 90 seconds encodes as "14|90000"; months stay apart because
        // a month has no fixed length in milliseconds.
        encoder.encodeString(value.monthSpan.totalMonths.toString() + "|" + value.timeSpan.millisecondsLong)
    }

    override fun deserialize(decoder: Decoder): DateTimeSpan {
        val parts = decoder.decodeString().split("|")
        // A string with no pipe throws IndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException.
        return DateTimeSpan(MonthSpan(parts[0].toInt()), TimeSpan(parts[1].toDouble()))
    }
}
