package com.sydarex.temly.presentation.screen.intervals

import com.sydarex.temly.domain.architecturecomponents.asReadOnlyList
import app.cards.Deck
import com.sydarex.temly.domain.entity.ExercisePreference
import app.cards.GradeRecord
import com.sydarex.temly.domain.entity.IntervalScheme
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
			// A missing scheme passes null on, giving the header-only list.
			it?.flowOfProperty(IntervalScheme::intervals) ?: flowOf(null)
		}
		.flatMapLatest<List<GradeRecord>?, List<DeckSettingsItem>> {
			// Re-emits whenever any single grade changes, copying the list each time. With no
			// intervals, only a Header flagged false is shown.
			it?.let { grades ->
				combine(
					grades.map { it.flow() }
				) { _ ->
					grades.asReadOnlyList().copy()
				}.combine(screenState.flowOfProperty(TipEditorState::tip)) { gradeList, tip ->
					val inner = gradeList.map {
						DeckSettingsItem.IntervalWrapper(it)
					}
					// Footer gets one past the highest grade (grades 0, 2, 3 give 4); the list
					// must not be empty.
					val maxGrade = gradeList.map { it.grade }.maxOrNull()!! + 1
					listOf(
						DeckSettingsItem.Header(tip, true),
					) + inner + listOf(
						DeckSettingsItem.Footer(maxGrade)
					)
				}
			} ?: screenState.flowOfProperty(TipEditorState::tip).map { tip ->
				listOf(DeckSettingsItem.Header(tip, false))
			}
		}

	companion object {
		@JvmStatic
		fun noOp() = Unit
	}
}
