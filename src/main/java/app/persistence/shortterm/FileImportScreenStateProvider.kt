/*
 * Persists the import screen's ImportState by copying its one flag into and out of a @Serializable
 * mirror class, which the JsonStateStore base handles using the given Json and AppDatabase under a
 * key.
 */
package app.persistence.shortterm

import app.selrivan.ImportState
import app.db.AppDatabase
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The key defaults to ImportState's simple class name.
 */
class FileImportScreenStateProvider(
    json: Json,
    database: AppDatabase,
    override val key: String = ImportState::class.simpleName!!,
) : JsonStateStore<ImportState, FileImportScreenStateProvider.SerializableState>(json, database) {
    @Serializable
    data class SerializableState(val wasAskedToUseSelectedDeckForImportNextFiles: Boolean)

    /**
     * Renaming the mirror's field changes the stored JSON property name.
     */
    override val serializer = SerializableState.serializer()

    override fun toState(serializableState: SerializableState) = ImportState(
        wasAskedToUseSelectedDeckForImportNextFiles = serializableState.wasAskedToUseSelectedDeckForImportNextFiles,
    )

    override fun toSerializableState(state: ImportState) = SerializableState(
        wasAskedToUseSelectedDeckForImportNextFiles = state.wasAskedToUseSelectedDeckForImportNextFiles,
    )
}
