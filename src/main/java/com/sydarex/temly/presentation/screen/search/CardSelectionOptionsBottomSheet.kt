/*
 * A bottom sheet of actions on the search screen's selected cards. Most options go through post,
 * which sends a SearchEvent to the search scope's state and closes the sheet. Change grade instead
 * opens the change-grade dialog with its own scope and then closes. The learned and unlearned
 * options are shown or hidden once, from the selection as it is when the view is created.
 */
package com.sydarex.temly.presentation.screen.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.bootstrap.AppContainer
import app.cards.IntervalSchedule
import app.changegrade.dialog.ChangeGradeDialogState
import app.changegrade.dialog.ChangeGradeScope
import app.changegrade.dialog.GradeItem
import app.search.results.ScreenFactory
import app.search.results.SearchEvent
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sydarex.temly.R
import com.sydarex.temly.presentation.screen.changegrade.ChangeGradeCaller

/**
 * The actions on the cards selected in the search screen. Each one goes to the search screen's
 * state, the grade through the change-grade dialog, and closes the sheet.
 */
class CardSelectionOptionsBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.bottom_sheet_card_selection_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.invertCardSelectionOptionItem).setOnClickListener {
            post(SearchEvent.Invert)
        }
        // Null when no search scope exists; then both mark options are hidden.
        val viewModel = ScreenFactory.scopeHolder.scope?.viewModel
        view.findViewById<View>(R.id.markAsLearnedCardSelectionOptionItem).apply {
            // Shown only when the view model reports an unchecked card, so marking as learned has
            // something to change.
            visibility = if (viewModel?.hasUncheckedCard() == true) View.VISIBLE else View.GONE
            setOnClickListener { post(SearchEvent.MarkAsLearned) }
        }
        view.findViewById<View>(R.id.markAsUnlearnedCardSelectionOptionItem).apply {
            visibility = if (viewModel?.hasCheckedCard() == true) View.VISIBLE else View.GONE
            setOnClickListener { post(SearchEvent.MarkAsUnlearned) }
        }
        view.findViewById<View>(R.id.selectAllCardSelectionOptionItem).setOnClickListener {
            post(SearchEvent.SelectAll)
        }
        view.findViewById<View>(R.id.removeCardSelectionOptionItem).setOnClickListener {
            post(SearchEvent.Delete)
        }
        view.findViewById<View>(R.id.changeGradeCardSelectionOptionItem).setOnClickListener {
            // Cards of several decks can be selected, so the grades carry no waiting period.
            val gradeItems = IntervalSchedule.default.intervals.map { GradeItem(it.grade, null) }
            AppContainer.getInstance().navigator.showDialog {
                // The lambda builds the dialog's scope with these grades and Search as the caller.
                ChangeGradeScope.create(ChangeGradeDialogState(gradeItems, ChangeGradeCaller.Search))
            }
            dismiss()
        }
        view.findViewById<View>(R.id.moveCardSelectionOptionItem).setOnClickListener { post(SearchEvent.MoveCards) }
        view.findViewById<View>(R.id.copyCardSelectionOptionItem).setOnClickListener { post(SearchEvent.CopyCards) }
    }

    private fun post(event: SearchEvent) {
        // With no scope the event is lost, yet dismiss still runs.
        ScreenFactory.scopeHolder.scope?.state?.postEvent(event)
        dismiss()
    }
}
