/*
 * Declares mutable start and end spans as klock DateTimeSpan values, either possibly null.
 */
package app.cards

import com.soywiz.klock.DateTimeSpan

interface DeckTimeSpans {
  var startSpan: DateTimeSpan?
  var endSpan: DateTimeSpan?
}
