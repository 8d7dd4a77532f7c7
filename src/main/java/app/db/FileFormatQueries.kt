/*
 * Declares the reads and writes on stored file formats. Reads return SQLDelight Query objects,
 * which run when executed and can notify listeners. mapAll passes each row's columns to a caller
 * mapper in the same order as FileFormat's fields, while selectAll yields FileFormat rows. getAll
 * is a default method that only delegates to selectAll. Writes pick their row by formatId or id,
 * and Transacter lets several of them share one transaction.
 */
package app.db

import org.apache.commons.csv.QuoteMode
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface FileFormatQueries : Transacter {
  /**
   * The bound T : Any means the mapper must return a non-null value for every row.
   */
  fun <T : Any> mapAll(
    mapper: (
      formatId: Long,
      name: String,
      extension: String,
      delimiter: String,
      trailingDelimiter: Boolean,
      quoteCharacter: String?,
      quoteMode: QuoteMode?,
      escapeCharacter: String?,
      nullString: String?,
      ignoreSurroundingSpaces: Boolean,
      trim: Boolean,
      ignoreEmptyLines: Boolean,
      recordSeparator: String?,
      commentMarker: String?,
      skipHeaderRecord: Boolean,
      header: String?,
      ignoreHeaderCase: Boolean,
      allowDuplicateHeaderNames: Boolean,
      allowMissingColumnNames: Boolean,
      headerComments: String?,
      autoFlush: Boolean
    ) -> T
  ): Query<T>

  fun selectAll(): Query<FileFormat>

  fun getAll(): Query<FileFormat> = selectAll()

  fun insert(fileFormat: FileFormat)

  /**
   * Omits name and extension, so neither changes here; they change through updateName and
   * updateExtension. id selects the row.
   */
  fun update(
    delimiter: String,
    trailingDelimiter: Boolean,
    quoteCharacter: String?,
    quoteMode: QuoteMode?,
    escapeCharacter: String?,
    nullString: String?,
    ignoreSurroundingSpaces: Boolean,
    trim: Boolean,
    ignoreEmptyLines: Boolean,
    recordSeparator: String?,
    commentMarker: String?,
    skipHeaderRecord: Boolean,
    header: String?,
    ignoreHeaderCase: Boolean,
    allowDuplicateHeaderNames: Boolean,
    allowMissingColumnNames: Boolean,
    headerComments: String?,
    autoFlush: Boolean,
    id: Long
  )

  fun updateName(name: String, formatId: Long)

  fun updateExtension(extension: String, formatId: Long)

  /**
   * delete and existsById take the same formatId key that updateName and updateExtension use.
   */
  fun delete(formatId: Long)

  fun existsById(formatId: Long): Query<Boolean>
}
