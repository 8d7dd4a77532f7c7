/*
 * Sealed row types for a deck settings list: a header with optional tip and intervals flag, one
 * wrapper per grade record, and a footer.
 */
package app.intervals.di

import app.cards.GradeRecord
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip

sealed class DeckSettingsItem {
    data class Header(
        val tip: Tip?,
        val areIntervalsOn: Boolean,
    ) : DeckSettingsItem()

    data class IntervalWrapper(
        val interval: GradeRecord,
    ) : DeckSettingsItem()

    data class Footer(
        val excellentGrade: Int,
    ) : DeckSettingsItem()
}
