package app.mobile.client.data.backup

import app.bootstrap.AppContainer
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * Writes the whole database to a backup (a zip holding one copy of the database file) and puts a
 * backup's data back into the database. The restored data is what the app loads at its next start.
 */
class Backupper {

    sealed class BackupResult {
        object Success : BackupResult()
        class Failure(val exception: Exception) : BackupResult()
    }

    private val container get() = AppContainer.getInstance()

    fun export(outputStream: OutputStream): BackupResult = try {
        val copy = tempFile()
        try {
            // VACUUM INTO writes a consistent copy of the open database, pending WAL pages included.
            container.component.execute(null, "VACUUM INTO ?", 1) { bindString(1, copy.path) }
            ZipOutputStream(outputStream).use { zip ->
                zip.putNextEntry(ZipEntry(DATABASE_ENTRY))
                copy.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        } finally {
            copy.delete()
        }
        BackupResult.Success
    } catch (e: Exception) {
        BackupResult.Failure(e)
    }

    fun importBackup(inputStream: InputStream): BackupResult = try {
        val copy = tempFile()
        try {
            ZipInputStream(inputStream).use { zip ->
                var entry = zip.nextEntry
                while (entry != null && entry.name != DATABASE_ENTRY) entry = zip.nextEntry
                if (entry == null) throw IOException("Not a backup: no $DATABASE_ENTRY in the file")
                copy.outputStream().use { zip.copyTo(it) }
            }
            restoreFrom(copy)
        } finally {
            copy.delete()
        }
        BackupResult.Success
    } catch (e: Exception) {
        BackupResult.Failure(e)
    }

    /**
     * Replaces every table's rows with the backup's, in one transaction, so a failing copy leaves
     * the database as it was.
     */
    private fun restoreFrom(file: File) {
        val driver = container.component
        driver.execute(null, "ATTACH DATABASE ? AS backup", 1) { bindString(1, file.path) }
        try {
            val tables = tableNames("main")
            if (!tableNames("backup").containsAll(tables)) throw IOException("Not a backup of this app's database")
            container.baseComponent.transaction {
                driver.execute(null, "PRAGMA defer_foreign_keys = ON", 0)
                tables.forEach { driver.execute(null, "DELETE FROM main.\"$it\"", 0) }
                tables.forEach { driver.execute(null, "INSERT INTO main.\"$it\" SELECT * FROM backup.\"$it\"", 0) }
            }
        } finally {
            driver.execute(null, "DETACH DATABASE backup", 0)
        }
    }

    private fun tableNames(schema: String): List<String> {
        val cursor = container.component.executeQuery(
            null, "SELECT name FROM $schema.sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'", 0
        )
        return cursor.use { generateSequence { if (it.next()) it.getString(0) else null }.filterNotNull().toList() }
    }

    private fun tempFile() = File.createTempFile("backup", ".db", container.app.cacheDir).also { it.delete() }

    companion object {
        const val DATABASE_ENTRY = "temly.db"
    }
}
