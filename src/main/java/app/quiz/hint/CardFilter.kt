package app.quiz.hint

import app.cards.DeckTimeSpans
import com.soywiz.klock.DateTimeSpan
import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry
import kotlinx.coroutines.flow.Flow

/**
 * Which cards an exercise or the player takes: at most limit cards (-1 means no limit), grades in
 * gradeRange, and last tested between lastTestedFromTimeAgo and lastTestedToTimeAgo before now
 * (a null bound is open).
 */
class CardFilter(
    override val ownerId: Long,
    limit: Int,
    gradeRange: IntRange,
    lastTestedFromTimeAgo: DateTimeSpan?,
    lastTestedToTimeAgo: DateTimeSpan?,
) : FlowMakerWithRegistry<CardFilter>(), DeckTimeSpans {

    var limit by flowOf(limit)

    var gradeRange by flowOf(gradeRange)

    var lastTestedFromTimeAgo by flowOf(lastTestedFromTimeAgo)

    var lastTestedToTimeAgo by flowOf(lastTestedToTimeAgo)

    val maxCards: Int get() = limit

    // matchesFilter counts the window from endSpan (the older bound) to startSpan (the newer one).
    override var startSpan: DateTimeSpan?
        get() = lastTestedToTimeAgo
        set(value) {
            lastTestedToTimeAgo = value
        }

    override var endSpan: DateTimeSpan?
        get() = lastTestedFromTimeAgo
        set(value) {
            lastTestedFromTimeAgo = value
        }

    fun changes(): Flow<CardFilter> = flow()

    override fun copy() = CardFilter(ownerId, limit, gradeRange, lastTestedFromTimeAgo, lastTestedToTimeAgo)
}
