/*
 * Converts the CSV format editor's state to and from a @Serializable record that JsonStateStore
 * saves as JSON. Chars are kept as one-character strings and arrays as lists, and toState turns
 * them back with single() and toTypedArray(). The format itself is saved only by its id and looked
 * up again among messaging.customFileFormats.
 */
package app.persistence.shortterm

import app.AppDatabase
import app.cards.importer.CardDefaults
import com.sydarex.temly.domain.interactor.selrivan.BelteRexEditor
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.apache.commons.csv.QuoteMode

/**
 * Keeps the CSV format editor's state, so the editor comes back after the process is killed. The
 * format is kept by id among the custom formats.
 */
class BelteRexConfiguration(
    dispatcher: Json,
    storage: AppDatabase,
    private val messaging: CardDefaults,
    override val key: String = BelteRexEditor.EditorState::class.simpleName!!,
) : JsonStateStore<BelteRexEditor.EditorState, BelteRexConfiguration.SerializableState>(dispatcher, storage) {

    override val serializer: KSerializer<SerializableState> = SerializableState.serializer()

    /**
     * first throws NoSuchElementException when no custom format has the saved id; single() turns
     * the saved ";" back into the char ';'. The arguments are positional, so their order must
     * follow EditorState's constructor.
     */
    override fun toState(serializableState: SerializableState): BelteRexEditor.EditorState =
        with(serializableState) {
            BelteRexEditor.EditorState(
                messaging.customFileFormats.first { it.id == formatId }, formatName, errorMessage,
                delimiter?.single(), trailingDelimiter, quoteCharacter?.single(), quoteMode,
                escapeCharacter?.single(), nullString, ignoreSurroundingSpaces, trim,
                ignoreEmptyLines, recordSeparator, commentMarker?.single(), skipHeaderRecord,
                header?.toTypedArray(), ignoreHeaderCase, allowDuplicateHeaderNames,
                allowMissingColumnNames, headerComments?.toTypedArray(), autoFlush
            )
        }

    override fun toSerializable(state: BelteRexEditor.EditorState): SerializableState =
        with(state) {
            // Also positional: the order must match SerializableState's fields, formatId first.
            SerializableState(
                format.id, formatName, errorMessage, delimiter?.toString(), trailingDelimiter,
                quoteCharacter?.toString(), quoteMode, escapeCharacter?.toString(), nullString,
                ignoreSurroundingSpaces, trim, ignoreEmptyLines, recordSeparator,
                commentMarker?.toString(), skipHeaderRecord, header?.toList(), ignoreHeaderCase,
                allowDuplicateHeaderNames, allowMissingColumnNames, headerComments?.toList(),
                autoFlush
            )
        }

    /**
     * Field order here is the order both conversions pass their arguments in; QuoteMode is an
     * enum, so it is written by name.
     */
    @Serializable
    data class SerializableState(
        val formatId: Long,
        val formatName: String,
        val errorMessage: String?,
        val delimiter: String?,
        val trailingDelimiter: Boolean,
        val quoteCharacter: String?,
        val quoteMode: QuoteMode?,
        val escapeCharacter: String?,
        val nullString: String?,
        val ignoreSurroundingSpaces: Boolean,
        val trim: Boolean,
        val ignoreEmptyLines: Boolean,
        val recordSeparator: String?,
        val commentMarker: String?,
        val skipHeaderRecord: Boolean,
        val header: List<String>?,
        val ignoreHeaderCase: Boolean,
        val allowDuplicateHeaderNames: Boolean,
        val allowMissingColumnNames: Boolean,
        val headerComments: List<String>?,
        val autoFlush: Boolean
    )
}
