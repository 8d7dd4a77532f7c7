/*
 * Turns a deck's interval grades into the rows of an intervals settings screen. Each flatMapLatest
 * step follows one nested property and drops the old subscription when the parent object changes,
 * so rows follow the current preference and scheme. With intervals present, the rows are a header,
 * one wrapper per grade and a footer; otherwise there is only a header.
 */
package com.sydarex.temly.presentation.screen.intervals

import app.diff.asReadOnly
import app.cards.Deck
import app.cards.Card2 as ExercisePreference
import app.cards.GradeRecord
import app.cards.IntervalSchedule as IntervalScheme
import app.intervals.di.DeckSettingsItem
import app.intervals.di.TipEditorState
import app.deck.settings.DeckSettings
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class IntervalsViewModel(
	deckSettingsState: DeckSettings.State,
	screenState: TipEditorState
) {
	@OptIn(ExperimentalCoroutinesApi::class)
	val items: Flow<List<DeckSettingsItem>> = deckSettingsState.deck
		.flowOfProperty(Deck::exercisePreference)
		.flatMapLatest {
			it.flowOfProperty(ExercisePreference::intervalScheme)
		}
		.flatMapLatest {
			// A missing scheme becomes a single null, so the last step falls back to header-only
			// rows.
			it?.flowOfProperty(IntervalScheme::intervals) ?: flowOf(null)
		}
		.flatMapLatest<List<GradeRecord>?, List<DeckSettingsItem>> {
			// Any grade's own flow emitting rebuilds the list from a copy of the grades, paired
			// with the latest tip.
			it?.let { grades ->
				combine(
					grades.map { it.flow() }
				) { _ ->
					grades.asReadOnly().copy()
				}.combine(screenState.flowOf(TipEditorState::tip)) { gradeList, tip ->
					val inner = gradeList.map {
						DeckSettingsItem.IntervalWrapper(it)
					}
					// The footer gets one above the highest grade, so grades 1, 2 and 4 give 5.
					val maxGrade = gradeList.map { it.grade }.maxOrNull()!! + 1
					listOf(
						DeckSettingsItem.Header(tip, true),
					) + inner + listOf(
						DeckSettingsItem.Footer(maxGrade)
					)
				}
			} ?: screenState.flowOf(TipEditorState::tip).map { tip ->
				listOf(DeckSettingsItem.Header(tip, false))
			}
		}

	companion object {
		@JvmStatic
		fun noOp() = Unit
	}
}
