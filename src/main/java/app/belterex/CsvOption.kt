/*
 * Declares a closed set of CSV format settings. Each setting is either a class carrying one value
 * or a bare object that acts as a flag. QuoteModeOption carries the QuoteMode type from Apache
 * Commons CSV.
 */
package app.belterex

import org.apache.commons.csv.QuoteMode

/**
 * Because the class is sealed, a when expression over CsvOption can cover every subtype without an
 * else branch. Adding a subtype makes such expressions fail to compile until they handle it.
 */
sealed class CsvOption {

  class AllowDuplicateHeadersOption(val allowDuplicateHeaderNames: Boolean) : CsvOption()

  class AllowMissingColumnsOption(val allowMissingColumnNames: Boolean) : CsvOption()

  /**
   * Object options carry no payload, so their presence alone is the setting. As singletons, every
   * use refers to the same instance.
   */
  object AllowEmptyLinesOption : CsvOption()

  class AutoFlushOption(val autoFlush: Boolean) : CsvOption()

  /**
   * This and the other nullable payloads accept null as a value, so any code that applies them
   * must handle null.
   */
  class CommentMarkerOption(val commentMarker: Char?) : CsvOption()

  class DelimiterOption(val delimiter: Char?) : CsvOption()

  object EnableQuotingOption : CsvOption()

  class EscapeCharOption(val escapeCharacter: Char?) : CsvOption()

  class FormatNameOption(val formatName: String) : CsvOption()

  /**
   * Neither the position nor the name is checked here, so any Int, including a negative or
   * repeated position, is accepted.
   */
  class HeaderColumnOption(val position: Int, val columnName: String) : CsvOption()

  class HeaderCommentOption(val position: Int, val headerComment: String) : CsvOption()

  object HeaderProviderOption : CsvOption()

  class IgnoreEmptyLinesOption(val ignoreEmptyLines: Boolean) : CsvOption()

  class IgnoreHeaderCaseOption(val ignoreHeaderCase: Boolean) : CsvOption()

  object IgnoreLeadingSpacesOption : CsvOption()

  class IgnoreSurroundingSpacesOption(val ignoreSurroundingSpaces: Boolean) : CsvOption()

  object IgnoreTrailingSpacesOption : CsvOption()

  class NullStringOption(val nullString: String?) : CsvOption()

  object NoEscapeOption : CsvOption()

  object PrintHeaderOption : CsvOption()

  class QuoteCharOption(val quoteCharacter: Char?) : CsvOption()

  class QuoteModeOption(val quoteMode: QuoteMode?) : CsvOption()

  class RecordSeparatorOption(val recordSeparator: String?) : CsvOption()

  class SkipHeaderRecordOption(val skipHeaderRecord: Boolean) : CsvOption()

  class TrailingDelimiterOption(val trailingDelimiter: Boolean) : CsvOption()

  class TrimOption(val trim: Boolean) : CsvOption()

  object UnquotedOption : CsvOption()
}
