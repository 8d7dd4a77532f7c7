package app.persistence.shortterm

import app.AppDatabase
import app.cards.GlobalState
import app.cards.export.ExportFlow
import app.cards.export.Stage
import app.cards.importer.CardDefaults
import app.cards.importer.ImportFormat
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Keeps the export screen's flow: the decks by id, the file format by id and the stage.
 */
class ExportSettings(
    json: Json,
    database: AppDatabase,
    private val globalState: GlobalState,
    private val cardDefaults: CardDefaults,
    override val key: String = ExportFlow::class.simpleName!!,
) : JsonStateStore<ExportFlow, ExportSettings.SerializableState>(json, database) {

    @Serializable
    data class SerializableState(val deckIds: List<Long>, val fileFormatId: Long?, val stage: Stage)

    override val serializer: KSerializer<SerializableState> = SerializableState.serializer()

    /**
     * The last saved flow, for a screen whose scope was built without one.
     */
    val flow: ExportFlow by lazy { getState() }

    override fun toState(serializableState: SerializableState) = ExportFlow(
        decks = globalState.decks.filter { it.id in serializableState.deckIds },
        fileFormat = (ImportFormat.allFormats + cardDefaults.customFileFormats)
            .firstOrNull { it.id == serializableState.fileFormatId },
        stage = serializableState.stage
    )

    override fun toSerializable(state: ExportFlow) =
        SerializableState(state.decks.map { it.id }, state.fileFormat?.id, state.stage)
}
