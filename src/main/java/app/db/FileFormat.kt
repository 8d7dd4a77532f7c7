/*
 * Holds one stored file-format row that describes delimited text: the delimiter, quoting,
 * escaping, record separator, comment, header and whitespace options match settings found in
 * Apache Commons CSV. quoteMode uses that library's QuoteMode type directly. The Adapter carries
 * the converter that stores QuoteMode in a String column, and toString prints every field on its
 * own line under a FileFormatDb heading.
 */
package app.db

import org.apache.commons.csv.QuoteMode
import com.squareup.sqldelight.ColumnAdapter

data class FileFormat(
  val id: Long,
  val name: String,
  val extension: String,
  val delimiter: String,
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
  val header: String?,
  val ignoreHeaderCase: Boolean,
  val allowDuplicateHeaderNames: Boolean,
  val allowMissingColumnNames: Boolean,
  val headerComments: String?,
  val autoFlush: Boolean
) {
  /**
   * Only quoteMode needs a converter here, because every other column is already a String, Boolean
   * or Long.
   */
  class Adapter(
    val quoteModeAdapter: ColumnAdapter<QuoteMode, String>
  )

  override fun toString(): String = """
  |FileFormatDb [
  |  id: $id
  |  name: $name
  |  extension: $extension
  |  delimiter: $delimiter
  |  trailingDelimiter: $trailingDelimiter
  |  quoteCharacter: $quoteCharacter
  |  quoteMode: $quoteMode
  |  escapeCharacter: $escapeCharacter
  |  nullString: $nullString
  |  ignoreSurroundingSpaces: $ignoreSurroundingSpaces
  |  trim: $trim
  |  ignoreEmptyLines: $ignoreEmptyLines
  |  recordSeparator: $recordSeparator
  |  commentMarker: $commentMarker
  |  skipHeaderRecord: $skipHeaderRecord
  |  header: $header
  |  ignoreHeaderCase: $ignoreHeaderCase
  |  allowDuplicateHeaderNames: $allowDuplicateHeaderNames
  |  allowMissingColumnNames: $allowMissingColumnNames
  |  headerComments: $headerComments
  |  autoFlush: $autoFlush
  |]
  """.trimMargin()
}
