/*
 * Exports the app's database as a zip with one entry, and imports such a zip by copying its rows
 * into the open database. Both paths go through a temporary file in the cache directory that is
 * deleted in finally, and both turn any exception into a Failure instead of throwing. Import reads
 * the entry into that file, opens it read-only and replaces each table's rows inside one
 * transaction.
 */
package app.mobile.client.data.backup

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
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

    /**
     * Callers learn the outcome from this value, since neither export nor importBackup throws.
     */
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
            // Closing the ZipOutputStream also closes the caller's stream.
            ZipOutputStream(outputStream).use { zip ->
                zip.putNextEntry(ZipEntry(DATABASE_ENTRY))
                copy.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        } finally {
            // Deleted even when copying fails, so no copy of the database is left in the cache.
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
                // Entries with other names are skipped; the first entry named DATABASE_ENTRY is
                // used.
                while (entry != null && entry.name != DATABASE_ENTRY) entry = zip.nextEntry
                if (entry == null) throw IOException("Not a backup: no $DATABASE_ENTRY in the file")
                // ZipInputStream.copyTo reads only up to the end of the current entry.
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
        // Taken from the live database, so tables that exist only in the backup are ignored.
        val tables = tableNames()
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { backup ->
            val backupTables = backup.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)
                .use { generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }
            // A backup missing any live table is rejected before anything is deleted; with live
            // tables a and b and a backup holding only a, import fails here.
            if (!backupTables.containsAll(tables)) throw IOException("Not a backup of this app's database")
            container.database.transaction {
                // Foreign key checks wait until commit, so tables may be cleared and filled in any
                // order.
                driver.execute(null, "PRAGMA defer_foreign_keys = ON", 0)
                // Every table is emptied before any copying starts.
                tables.forEach { driver.execute(null, "DELETE FROM \"$it\"", 0) }
                tables.forEach { table -> backup.rawQuery("SELECT * FROM \"$table\"", null).use { copyRows(table, it) } }
            }
        }
    }

    private fun copyRows(table: String, rows: Cursor) {
        // Values go in by position, so each backup table's columns must be in the live table's
        // order; a three-column table gives VALUES (?, ?, ?).
        val insert = "INSERT INTO \"$table\" VALUES (${List(rows.columnCount) { "?" }.joinToString()})"
        while (rows.moveToNext()) {
            container.component.execute(null, insert, rows.columnCount) {
                // Bind indexes start at 1 and cursor columns at 0, hence column + 1; each value is
                // bound by its stored type so integers, reals and blobs keep their type.
                for (column in 0 until rows.columnCount) when (rows.getType(column)) {
                    Cursor.FIELD_TYPE_INTEGER -> bindLong(column + 1, rows.getLong(column))
                    Cursor.FIELD_TYPE_FLOAT -> bindDouble(column + 1, rows.getDouble(column))
                    Cursor.FIELD_TYPE_BLOB -> bindBytes(column + 1, rows.getBlob(column))
                    Cursor.FIELD_TYPE_NULL -> bindString(column + 1, null)
                    else -> bindString(column + 1, rows.getString(column))
                }
            }
        }
    }

    private fun tableNames(): List<String> {
        // SQLite's own tables and android_metadata are left out, so they are neither required in a
        // backup nor cleared.
        val cursor = container.component.executeQuery(
            null, "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", 0
        )
        return cursor.use { generateSequence { if (it.next()) it.getString(0) else null }.toList() }
    }

    /**
     * The file is made and deleted at once, leaving a unique unused path; VACUUM INTO fails on a
     * target file that already holds data.
     */
    private fun tempFile() = File.createTempFile("backup", ".db", container.app.cacheDir).also { it.delete() }

    companion object {
        /**
         * The one entry name export writes and import looks for.
         */
        const val DATABASE_ENTRY = "temly.db"
    }
}
