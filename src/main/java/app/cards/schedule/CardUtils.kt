package app.cards.schedule

import app.cards.Card
import app.cards.DeckTimeSpans
import app.cards.IntervalSchedule
import app.quiz.hint.CardFilter
import app.time.getTimeMillis
import com.soywiz.klock.DateTime
import com.soywiz.klock.DateTimeSpan
import com.soywiz.klock.MonthSpan
import com.soywiz.klock.TimeSpan

object CardUtils {

// A card matches when its last test time lies inside the window given by the spans, counted back from now.
fun matchesFilter(card: Card, cardFilterLastTested: DeckTimeSpans): Boolean {
  val nowMs = DateTime.now()
  val lastTestedAt = card.lastTestedAt
  val startSpan = cardFilterLastTested.endSpan
  val endSpan = cardFilterLastTested.startSpan

  // The test time must be newer than now minus the filter's endSpan and older than now minus its
  // startSpan. An untested card matches only when the filter's endSpan is null.
  return when (lastTestedAt) {
    null -> startSpan == null
    else -> (startSpan == null || lastTestedAt > (nowMs - startSpan)) &&
      (endSpan == null || lastTestedAt < (nowMs - endSpan))
  }
}

/**
 * Shuffles all lists of entries at once, so the elements of each individual list keep their order,
 * but the result list will be mixed.
 */
fun <T> shuffleMerge(lists: List<List<T>>): List<T> {
  // Suppose we have lists
  // a b c d
  // e f
  // h i j
  // and we want to merge them so that a, b ... are randomly distributed, that is
  // a, e, b, ... h, f, ..., d, j
  // The first step is assigning each element its destination, e.g.
  // a -> 0, b -> 3, c -> 5, d -> 8, e -> 1 ...
  val flattenedEntriesSize = lists.sumBy { it.size }
  if (flattenedEntriesSize == 0)
    return emptyList()

  val result = MutableList<T?>(flattenedEntriesSize) { null }
  val destinations = MutableList(flattenedEntriesSize) { it }

  // Each list takes random free slots in ascending order, which keeps its own order. Together the
  // lists use every slot exactly once.
  for (entry in lists) {
    val entryDestinations = destinations.takeRandom(entry.size)
    for (i in 0 until entry.size) {
      result[entryDestinations[i]] = entry[i]
    }
  }
  return result.map { it!! }
}

// Removes `size` random destinations from the pool and returns them in ascending order.
private fun MutableList<Int>.takeRandom(size: Int): MutableList<Int> {
  shuffle()
  // The caller never asks for more slots than remain, since the list sizes sum to the pool size.
  val sublist = MutableList(size) { this.removeAt(0) }
  sublist.sort()
  return sublist
}

fun nowMillis(): Long = getTimeMillis()

private var lastGeneratedId = 0L

// Ids are creation times in milliseconds; ids asked for within the same millisecond still differ.
@Synchronized
fun generateId(): Long {
  lastGeneratedId = maxOf(nowMillis(), lastGeneratedId + 1)
  return lastGeneratedId
}

fun ofDuration(duration: TimeSpan) = DateTimeSpan(MonthSpan(0), duration)

fun ofMonths(months: MonthSpan) = DateTimeSpan(months, TimeSpan(0.0))

fun isDue(card: Card, intervalSchedule: IntervalSchedule?, filter: CardFilter? = null): Boolean {
  if (card.isLearned)
    return false

  // A filter must pass both the level range and the last-tested window.
  if (filter != null && card.grade !in filter.gradeRange)
    return false

  if (filter != null && !matchesFilter(card, filter))
    return false

  if (intervalSchedule == null)
    return true

  if (card.lastTestedAt == null)
    return true

  // A level missing from the schedule falls back to the highest-level interval. An empty schedule
  // throws here.
  val grade = intervalSchedule.intervals.firstOrNull { grade -> grade.grade == card.grade }
    ?: intervalSchedule.intervals.maxByOrNull { it.grade }!!

  // Strict comparison means the card becomes due only after the full interval has passed.
  return card.lastTestedAt!! + grade.value < DateTime.now()
}

fun <E> MutableList<E>.removeFirstMatching(predicate: (E) -> Boolean): E? {
  forEachIndexed { idx, element ->
    if (predicate(element)) {
      removeAt(idx)
      // Returning right after removal keeps iteration from going on over a changed list.
      return element
    }
  }
  return null
}
}
