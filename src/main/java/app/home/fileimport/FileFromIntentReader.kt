/*
 * Reads the files an Android intent points at into memory and reports each one either as its bytes
 * with a display name or as unreadable. readFiles takes the URIs from the clip data or from the
 * intent data, and readUris looks up each display name through the content resolver. A name ending
 * in ".zip" is unpacked by readZipFile into one result per non-directory entry. Any other URI is
 * read whole by readBytes.
 */
package app.home.fileimport

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import java.io.FileNotFoundException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class FileFromIntentReader(
    private val contentResolver: ContentResolver,
) {
    /**
     * A ZIP item adds one result per entry, so the list length can differ from the number of URIs.
     */
    fun readFiles(intent: Intent): List<FileReadResult> {
        val result = mutableListOf<FileReadResult>()
        val intentClipData = intent.clipData

        if (intentClipData != null) {
            for (itemIndex in 0 until intentClipData.itemCount) {
                val clipDataItem =
                    intentClipData.getItemAt(itemIndex)

                result.addAll(readUris(clipDataItem.uri))
            }
        } else {
            // Without clip data only intent.data is used; when that is null too, the list holds
            // one nameless UnreadableFile.
            result.addAll(readUris(intent.data))
        }

        return result
    }

    /**
     * The outcome for each file; the name is null when the provider gives no display name or no
     * URI was present.
     */
    sealed class FileReadResult {
        class UnreadableFile(val fileName: String? = null) : FileReadResult()
        class BinaryFile(val fileName: String?, val fileContent: ByteArray) : FileReadResult()
    }

    private fun queryDisplayName(fileUri: Uri): String? {
        val cursor = contentResolver.query(fileUri, null, null, null, null)
            ?: return null

        return cursor.use { c ->
            if (c.moveToFirst()) {
                // getColumnIndex gives -1 when the display name column is absent; getString then
                // fails and the catch turns that into a null name.
                val index = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                try {
                    c.getString(index)
                } catch (e: Exception) {
                    null
                }
            } else null
        }
    }

    private fun readBytes(fileUri: Uri): ByteArray? {
        try {
            // A null stream from the resolver and a missing file both give null, which readUris
            // reports as unreadable; other exceptions propagate.
            return contentResolver.openInputStream(fileUri)
                ?.use { inputStream ->
                    inputStream.readBytes()
                }
        } catch (e: FileNotFoundException) {
            return null
        }
    }

    private fun readUris(uri: Uri?): List<FileReadResult> {
        if (uri == null) return listOf(FileReadResult.UnreadableFile())

        val fileName = queryDisplayName(uri)
        // The check is case-sensitive, so "a.ZIP" is read as a plain binary file.
        if (fileName?.endsWith(".zip") == true) {
            return readZipFile(fileName, uri)
        }

        val bytes = readBytes(uri)
        return if (bytes == null) {
            listOf(FileReadResult.UnreadableFile(fileName))
        } else {
            listOf(FileReadResult.BinaryFile(fileName, bytes))
        }
    }

    private fun readZipEntry(
        zipInputStream: ZipInputStream,
        zipEntry: ZipEntry,
    ): FileReadResult {
        // Only the last path segment of the entry is kept as file name
        val name = zipEntry.name.substringAfterLast("/")
        val bytes = try {
            // Reads only to the end of the current entry, which leaves the stream positioned for
            // the next nextEntry call.
            zipInputStream.readBytes()
        } catch (e: Exception) {
            return FileReadResult.UnreadableFile(name)
        }

        return FileReadResult.BinaryFile(name, bytes)
    }

    private fun readZipFile(
        zipFileName: String,
        zipFileUri: Uri,
    ): List<FileReadResult> {
        val inputStream = try {
            contentResolver.openInputStream(zipFileUri)
        } catch (e: FileNotFoundException) {
            null
        } ?: return listOf(FileReadResult.UnreadableFile(zipFileName))

        val result = mutableListOf<FileReadResult>()
        try {
            ZipInputStream(inputStream).use { zipInputStream ->
                var zipEntry = try {
                    // A failure while reading any entry header discards the entries already
                    // collected and reports the whole archive as one unreadable file; returning
                    // inside use still closes the stream.
                    zipInputStream.nextEntry
                } catch (e: Exception) {
                    return listOf(FileReadResult.UnreadableFile(zipFileName))
                }
                while (zipEntry != null) {
                    if (!zipEntry.isDirectory) {
                        result.add(
                            readZipEntry(
                                zipInputStream,
                                zipEntry,
                            ),
                        )
                    }
                    zipEntry = try {
                        zipInputStream.nextEntry
                    } catch (e: Exception) {
                        return listOf(FileReadResult.UnreadableFile(zipFileName))
                    }
                }
            }
        } catch (e: FileNotFoundException) {
            return listOf(FileReadResult.UnreadableFile(zipFileName))
        }

        // An archive with no file entries gives an empty list, so nothing is reported for it.
        return result
    }
}
