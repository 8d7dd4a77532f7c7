/*
 * Holds a file format for serialization, either as a new format with its fields and the id of the
 * format its parser comes from, or as an existing format given by id.
 */
package app.persistence.shortterm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed SerialName strings give each subclass its name in serialized output, separate from the
 * Kotlin class names.
 */
@Serializable
@SerialName("com.sydarex.temly.persistence.shortterm.SerializableFileFormat")
sealed class FileFormat {
    @Serializable
    @SerialName("com.sydarex.temly.persistence.shortterm.SerializableFileFormat.NewFileFormat")
    class NewFileFormat(val fileFormatId: Long, val name: String, var extension: String, var fileFormatIdWhereParserComeFrom: Long) : FileFormat()

    @Serializable
    @SerialName("com.sydarex.temly.persistence.shortterm.SerializableFileFormat.ExistingFileFormat")
    class ExistingFileFormat(val fileFormatId: Long) : FileFormat()
}
