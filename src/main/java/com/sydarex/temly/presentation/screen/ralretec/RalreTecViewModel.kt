/*
 * Exposes a RalreTec session to a screen as flows: card ids, the card at the current position, and
 * that card's grade, interval items, learned flag and edit/review state. The per-card flows derive
 * from currentCard through flatMapLatest, so moving to another position drops the previous card's
 * subscriptions. A locked DeckSession makes grade, cardItems and learned emit null and editable
 * emit false.
 */
package com.sydarex.temly.presentation.screen.ralretec

import app.diff.share
import app.ralretec.RalreTec
import app.ralretec.DeckSession
import app.ralretec.EditableCard
import app.exercise.adapter.IntervalItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class RalreTecViewModel(
    private val ralreTec: RalreTec,
) {
    val cardIds = ralreTec.config.propertyFlow(RalreTec.DeckSessionConfig::editableCards)
        .map { cards -> cards.map { it.card.id } }

    /**
     * Null when the position falls outside the list, e.g. position 3 with three cards.
     */
    private val currentCard = combine(
            ralreTec.config.propertyFlow(RalreTec.DeckSessionConfig::editableCards),
            ralreTec.config.propertyFlow(RalreTec.DeckSessionConfig::currentPosition),
        ) { cards, position -> cards.getOrNull(position) }
        .share()

    val hasCards = cardIds
        .map { it.isNotEmpty() }

    /**
     * Read once at construction, so a later lock change does not switch the flows below.
     */
    val isLocked = ralreTec is DeckSession && ralreTec.isLocked

    val grade = if (isLocked) {
        flowOf(null)
    } else {
        currentCard.flatMapLatest { card -> card?.propertyFlow(EditableCard::grade) ?: flowOf(null) }
    }

    /**
     * Repeated equal lists are dropped, so a grade change yields new items only when the selected
     * flag actually moves.
     */
    val cardItems = if (isLocked) {
        flowOf(null)
    } else {
        currentCard
            .flatMapLatest { card ->
                if (card == null) {
                    flowOf(null)
                } else {
                    // Read once per card; a grade change only recomputes which interval is marked
                    // selected, and a null scheme yields null items.
                    val schedule = card.deck.exercisePreference.intervalScheme
                    card
                        .propertyFlow(EditableCard::grade)
                        .map { grade ->
                            schedule?.intervals?.map { IntervalItem(it.grade, it.value, grade == it.grade) }
                        }
                }
            }
    }
        .distinctUntilChanged()
        .flowOn(Dispatchers.Default)

    val learned = if (isLocked) {
        flowOf(null)
    } else {
        currentCard.flatMapLatest { card -> card?.propertyFlow(EditableCard::isLearned) ?: flowOf(null) }
    }

    // Emits whenever the current card's question or answer changes.
    private val fieldChanges = currentCard
        .flatMapLatest { card ->
            if (card == null) {
                // A single emission keeps editable and reviewable producing a value when there is
                // no card.
                flowOf(Unit)
            } else {
                combine(
                    card.propertyFlow(EditableCard::question),
                    card.propertyFlow(EditableCard::answer),
                ) { _, _ -> }
            }
        }

    val editable = if (isLocked) {
        flowOf(false)
    } else {
        // isEditable is a plain property, so it is re-read on every question or answer change.
        fieldChanges.map { ralreTec.isEditable }
    }

    val reviewable = fieldChanges
        .map { ralreTec.isReviewable }

    /**
     * Reflects only the lock, not ralreTec.isEditable.
     */
    val isEditable get() = !isLocked

    val currentPosition get() = ralreTec.config.currentPosition
}
