/*
 * Asks whether to leave an exercise, shows how many cards are still unanswered, and offers to show
 * them or to quit. Data comes from ExerciseSnapshot.scopeHolder: construction starts its async
 * initialization, and onViewCreated awaits the scope, then stores its listener and binds its
 * exercise counts. Button taps post QuitSheetAction events to that listener, so taps before the
 * snapshot arrives post nothing.
 */
package app.exercise.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseBottomSheetDialogFragment
import app.quiz.hint.Exercise
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.bottom_sheet_quit_exercise.*
import kotlinx.coroutines.launch

class QuitExerciseBottomSheet : BaseBottomSheetDialogFragment() {

    /**
     * Initialization starts at construction, ahead of the await in onViewCreated.
     */
    init {
        ExerciseSnapshot.scopeHolder.initializeAsync()
    }

    private var listener: QuitListenerHolder? = null

    private fun onShowUnansweredClick(view: View) {
        listener?.postEvent(QuitSheetAction.ShowUnanswered)
        dismiss()
    }

    /**
     * Unlike the show-unanswered action, quitting does not dismiss the sheet here.
     */
    private fun onQuitClick(view: View) {
        listener?.postEvent(QuitSheetAction.QuitExercise)
    }

    private fun bindCounts(model: Exercise) {
        unansweredCardNumberTextView.text = model.unansweredCount.toString()

        // The count is passed twice, once to pick the plural form and once as the format argument;
        // for example, 1 picks the singular form with 1 filled in.
        quitExerciseMessageTextView.text =
            resources.getQuantityString(
                R.plurals.message_quit_exercise,
                model.unansweredCount,
                model.unansweredCount
            )
    }

    private fun setupDismissListener() {
        // Expand the sheet fully as soon as it is shown
        dialog?.setOnShowListener { dialogInterface ->
            val bottomSheet = (dialogInterface as BottomSheetDialog)
                .findViewById<FrameLayout>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // With skipCollapsed set, dragging down from expanded hides the sheet instead of
                // stopping at the peek height.
                behavior.skipCollapsed = true
                BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    private fun setupButtons() {
        setupDismissListener()

        showUnansweredCardButton.setOnClickListener(::onShowUnansweredClick)
        quitExerciseButton.setOnClickListener(::onQuitClick)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.bottom_sheet_quit_exercise, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupButtons()

        scope!!.launch {
            // If awaitScope yields null, the coroutine returns, which leaves the counts unbound
            // and the listener null.
            val snapshot = ExerciseSnapshot.scopeHolder.awaitScope()
                ?: return@launch

            listener = snapshot.listener
            bindCounts(snapshot.exercise)
        }
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogTransparentBackground
}
