/*
 * Shows a dialog with a list of grades and reports the tapped grade through a shared
 * ChangeGradeScope. Construction starts the scope's async setup, and onCreateDialog creates the
 * fragment scope, inflates the content, builds the title and then launches a coroutine that waits
 * for ChangeGradeScope before filling the list. Tapping a grade posts GradeSelected to the handler
 * and then dismisses the dialog. ChangeGradeScope is cleared only when the fragment is really
 * being removed, so a recreated dialog can await the same scope again.
 */
package com.sydarex.temly.presentation.screen.changegrade

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.presenter.ScopedFragment
import app.changegrade.dialog.ChangeGradeEvent
import app.changegrade.dialog.ChangeGradeHandler
import app.changegrade.dialog.ChangeGradeItems
import app.changegrade.dialog.ChangeGradeScope
import app.core.ui.presentation.changegrade.dialog.GradeListAdapter
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.createDialog
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.common.setEndDrawableTint
import kotlinx.coroutines.launch

class ChangeGradeDialog : ScopedFragment() {

    /**
     * Set in onCreateDialog; any access before that throws because the property is lateinit.
     */
    private lateinit var dialogContentView: View

    // for events
    private var gradeCallback: ChangeGradeHandler? = null

    init {
        // Runs at construction, so setup can proceed while the views are built; awaitScope below
        // waits for it to finish.
        ChangeGradeScope.initializeAsync()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Must come first: scope is dereferenced with !! just below.
        super.createScope()
        dialogContentView = View.inflate(requireContext(), R.layout.dialog_change_grade, null)
        // Must follow the inflate above, because createTitleView reads the recycler from
        // dialogContentView.
        val titleView = createTitleView()

        // setup grade list
        scope!!.launch {
            // A null result ends the coroutine, leaving the list without an adapter and
            // gradeCallback null.
            val scope = ChangeGradeScope.awaitScope() ?: return@launch
            // Stored before the adapter exists, so any tap already finds a handler.
            gradeCallback = scope.handler
            setupGradeList(scope.items)
        }

        return createDialog(
            contentView = dialogContentView,
            customTitle = titleView
        )
    }

    private fun createTitleView(): View {
        val titleView = View.inflate(context, R.layout.dialog_title, null)
        titleView.findViewById<TextView>(R.id.dialogTitle).setText(R.string.dialog_title_change_grade)
        titleView.findViewById<TextView>(R.id.dialogTitle)
            .setEndDrawableTint(R.drawable.ic_medal_24, R.color.title_icon_in_dialog)

        // show divider only while the list is scrolled away from the top
        titleView.findViewById<View>(R.id.divider).visibility = if (dialogContentView.findViewById<RecyclerView>(R.id.gradeRecycler).canScrollVertically(-1)) View.VISIBLE else View.GONE
        // The line above sets only the initial divider state; this listener keeps it in step on
        // later scrolls.
        dialogContentView.findViewById<RecyclerView>(R.id.gradeRecycler).addOnScrollListener(DividerScrollListener(titleView))

        // configure closeButton
        titleView.findViewById<ImageButton>(R.id.closeButton).setOnClickListener(::onCloseClicked)

        return titleView
    }

    /**
     * The unused view parameter lets ::onCloseClicked serve as a View.OnClickListener.
     */
    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun setupGradeList(items: ChangeGradeItems) {
        dialogContentView.findViewById<RecyclerView>(R.id.gradeRecycler).adapter = GradeListAdapter(items.gradeItems) { grade ->
            gradeCallback?.postEvent(ChangeGradeEvent.GradeSelected(grade))
            // Dismisses after posting, so the event is sent before the dialog goes away.
            dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear scope only if the dialog is being removed
        if (isRemovingSafely) {
            ChangeGradeScope.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter, so the recycler no longer references the grade items and click
        // lambda after the view is destroyed.
        dialogContentView.findViewById<RecyclerView>(R.id.gradeRecycler).adapter = null
    }
}
