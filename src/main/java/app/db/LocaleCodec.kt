package app.db

import com.squareup.sqldelight.ColumnAdapter
import kotlinx.serialization.json.Json
import java.util.Locale

/**
 * One locale as its BCP 47 language tag ("en-US"), which Locale.forLanguageTag reads back.
 */
val localeCodec: ColumnAdapter<Locale, String> = object : ColumnAdapter<Locale, String> {
    override fun decode(databaseValue: String): Locale = Locale.forLanguageTag(databaseValue)

    override fun encode(value: Locale): String = value.toLanguageTag()
}

/**
 * A set of locales as their language tags joined by commas (tags never hold a comma); the empty
 * set is the empty string.
 */
object LocaleCodec {
    fun encode(locales: Set<Locale>): String = locales.joinToString(",") { localeCodec.encode(it) }

    fun decode(text: String): Set<Locale> =
        if (text.isEmpty()) emptySet() else text.split(',').mapTo(LinkedHashSet()) { localeCodec.decode(it) }

    /**
     * String arrays (CSV header names and comments) as the JSON of SerializableStringArray.
     */
    fun stringArrayCodec(): ColumnAdapter<Array<String?>, String> = StringArrayCodec

    private object StringArrayCodec : ColumnAdapter<Array<String?>, String> {
        override fun decode(databaseValue: String): Array<String?> =
            Json.decodeFromString(SerializableStringArray.serializer(), databaseValue).stringArray

        override fun encode(value: Array<String?>): String =
            Json.encodeToString(SerializableStringArray.serializer(), SerializableStringArray(value))
    }
}
