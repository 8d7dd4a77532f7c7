/*
 * Shows the grading screen and turns taps into GradeChangeAction events for the presenter. Click
 * listeners are set before GradingScope resolves, and until then the presenter is null, so early
 * taps post nothing. Once the scope resolves, several coroutines collect view model flows to draw
 * the tip, the grade change texts and the ask-again toggle. onResume registers a scroll listener,
 * a bottom sheet callback and a back-press interceptor, and onPause removes each one, so these
 * calls must stay paired. The bottom sheet callback forwards to the child ExampleExerciseFragment,
 * which is looked up by tag when the view is created.
 */
package com.sydarex.temly.presentation.screen.grading

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentContainerView
import soldatro.presets.GradeChangeFormatter
import app.grading.GradeChangeAction
import app.grading.GradingPresenter
import app.grading.GradingScope
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.common.mainactivity.MainActivity
import com.sydarex.temly.presentation.common.observeBottomSheetState
import com.sydarex.temly.presentation.screen.exampleexercise.ExampleExerciseFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class GradingFragment : BaseFragment() {

    /**
     * Set only after GradingScope.awaitScope returns a scope, so observeViewModel must not run
     * before that assignment.
     */
    private lateinit var viewModel: GradingViewModel
    /**
     * Stays null until the scope resolves; every click handler uses a safe call, so taps made
     * before then are dropped.
     */
    private var presenter: GradingPresenter? = null

    // Prepares the grading scope; it is awaited in onViewCreated and released in onDestroy
    init {
        GradingScope.initializeAsync()
    }
    /**
     * Set in setupClickListeners during onViewCreated, which comes before onResume registers
     * sheetCallback, the only code that uses it.
     */
    private lateinit var exampleFragment: ExampleExerciseFragment

    /**
     * Fires on every scroll change of contentScrollView while the fragment is resumed.
     */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        refreshAppBarState()
    }

    private val sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            exampleFragment.onSheetStateChanged(newState)
        }
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            exampleFragment.onSheetSlide(slideOffset)
            // Fades the main screen as the sheet opens: a slideOffset of 0 gives alpha 1, 0.5
            // gives 0.5, and 1 (fully expanded) gives 0.
            requireView().findViewById<LinearLayout>(R.id.screenFrame).alpha = 1 - slideOffset
        }
    }

    // Back press collapses the example sheet first; returns whether it was handled
    private val activityListener = MainActivity.BackPressInterceptor {
        collapseExampleSheet()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_grading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the scope is awaited, so the listeners exist while the presenter is still
        // null.
        setupClickListeners()

        // The local scope below shadows the fragment's coroutine scope; if awaitScope gives null,
        // presenter and viewModel stay unset and no flow is observed.
        scope!!.launch {
            val scope = GradingScope.awaitScope() ?: return@launch
            presenter = scope.presenter
            viewModel = scope.viewModel
            observeViewModel()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared grading scope is cleared only when isRemovingSafely is true; otherwise it is
        // kept.
        if (isRemovingSafely) {
            GradingScope.clear()
        }
    }

    override fun onPause() {
        super.onPause()
        // Undoes the matching registrations from onResume; without these removals, each resume
        // would add another copy of every listener.
        requireView().findViewById<ScrollView>(R.id.contentScrollView).viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        val bottomSheetBehavior = BottomSheetBehavior.from(requireView().findViewById<FragmentContainerView>(R.id.exampleFragmentContainerView))
        bottomSheetBehavior.removeBottomSheetCallback(sheetCallback)
        (activity as MainActivity).removeBackPressInterceptor(activityListener)
    }

    override fun onResume() {
        super.onResume()

        // Posted so the check runs after layout, when canScrollVertically reflects the real
        // content height.
        requireView().findViewById<FrameLayout>(R.id.appBar).post {
            updateAppBarActivated()
        }
        requireView().findViewById<ScrollView>(R.id.contentScrollView).viewTreeObserver.addOnScrollChangedListener(scrollListener)
        val exampleContainerView = requireView().findViewById<FragmentContainerView>(R.id.exampleFragmentContainerView)
        // Paired with removeBottomSheetCallback in onPause.
        exampleContainerView.observeBottomSheetState(sheetCallback)
        (activity as MainActivity).addBackPressInterceptor(activityListener)
    }

    private fun observeViewModel() {
        // Each flow gets its own coroutine in the fragment scope, and the isActive checks skip
        // updates once that coroutine is cancelled.
        scope?.launch {
            viewModel.tip.collect { tip ->
                if (!isActive) return@collect
                if (tip != null) {
                    // ViewStub.inflate replaces the stub in the hierarchy, so the stub is found
                    // only before the first non-null tip. That first tip inflates it and wires the
                    // close button, and later tips reuse tipIncludeView.
                    if (requireView().findViewById<ViewStub>(R.id.tipStub) != null) {
                        requireView().findViewById<ViewStub>(R.id.tipStub).inflate()
                        requireView().findViewById<ImageButton>(R.id.closeTipButton).setOnClickListener(CloseTipClickListener(this@GradingFragment))
                    }
                    requireView().findViewById<CoordinatorLayout>(R.id.rootView).findViewById<View>(R.id.tipIncludeView).apply {
                        findViewById<TextView>(R.id.tipTextView).setText(tip.stringId)
                        visibility = View.VISIBLE
                    }
                } else if (requireView().findViewById<ViewStub>(R.id.tipStub) == null) requireView().findViewById<CoordinatorLayout>(R.id.rootView).findViewById<View>(R.id.tipIncludeView).apply {
                    visibility = View.GONE
                }
            }
        }
        scope?.launch {
            viewModel.firstCorrectAnswerGradeChange.collect {
                if (!isActive) return@collect
                requireView().findViewById<TextView>(R.id.onFirstCorrectAnswerValueTextView).text =
                    GradeChangeFormatter.formatCorrectAnswer(it, requireContext())
            }
        }
        scope?.launch {
            viewModel.firstWrongAnswerGradeChange.collect {
                if (!isActive) return@collect
                requireView().findViewById<TextView>(R.id.onFirstWrongAnswerValueTextView).text =
                    GradeChangeFormatter.formatWrongAnswer(it, requireContext())
            }
        }
        scope?.launch {
            viewModel.askAgain.collect {
                if (!isActive) return@collect
                // true selects the yes button and shows the repeated-answer group; false selects
                // no and hides the group.
                requireView().findViewById<TextView>(R.id.yesAskAgainButton).setSelected(it)
                requireView().findViewById<TextView>(R.id.noAskAgainButton).setSelected(!it)
                requireView().findViewById<Group>(R.id.onRepeatedAnswerGroup).visibility = if (it) View.VISIBLE else View.GONE
            }
        }
        scope?.launch {
            viewModel.repeatedCorrectAnswerGradeChange.collect {
                if (!isActive) return@collect
                requireView().findViewById<TextView>(R.id.onRepeatedCorrectAnswerValueTextView).text =
                    GradeChangeFormatter.formatCorrectAnswer(it, requireContext())
            }
        }
        scope?.launch {
            viewModel.repeatedWrongAnswerGradeChange.collect {
                if (!isActive) return@collect
                requireView().findViewById<TextView>(R.id.onRepeatedWrongAnswerValueTextView).text =
                    GradeChangeFormatter.formatWrongAnswer(it, requireContext())
            }
        }
    }

    private fun updateAppBarActivated() {
        // canScrollVertically(-1) is true once the content is scrolled away from its top, so the
        // app bar is activated whenever the top is out of view.
        requireView().findViewById<FrameLayout>(R.id.appBar).isActivated = requireView().findViewById<ScrollView>(R.id.contentScrollView).canScrollVertically(-1)
    }

    private fun refreshAppBarState() {
        val canScroll = requireView().findViewById<ScrollView>(R.id.contentScrollView).canScrollVertically(-1)
        // Returns early when the state is unchanged, because scroll events arrive very often.
        if (requireView().findViewById<FrameLayout>(R.id.appBar).isActivated == canScroll) return
        requireView().findViewById<FrameLayout>(R.id.appBar).setActivated(canScroll)
    }

    private fun setupClickListeners() {
        // The cast throws if no fragment with this tag exists, or if it is of another type, when
        // the view is created.
        exampleFragment = childFragmentManager.findFragmentByTag("ExampleExerciseFragment") as ExampleExerciseFragment
        requireView().findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            requireActivity().onBackPressed()
        }
        requireView().findViewById<ImageButton>(R.id.helpButton).setOnClickListener {
            presenter?.postEvent(GradeChangeAction.Dismissed)
        }
        requireView().findViewById<View>(R.id.firstCorrectAnswerButton).setOnClickListener {
            presenter?.postEvent(GradeChangeAction.Confirmed)
        }
        requireView().findViewById<View>(R.id.firstWrongAnswerButton).setOnClickListener {
            presenter?.postEvent(GradeChangeAction.Loading)
        }
        requireView().findViewById<TextView>(R.id.yesAskAgainButton).setOnClickListener {
            presenter?.postEvent(GradeChangeAction.Idle)
        }
        requireView().findViewById<TextView>(R.id.noAskAgainButton).setOnClickListener {
            presenter?.postEvent(GradeChangeAction.Saved)
        }
        requireView().findViewById<View>(R.id.repeatedCorrectAnswerButton).setOnClickListener {
            presenter?.postEvent(GradeChangeAction.Failed)
        }
        requireView().findViewById<View>(R.id.repeatedWrongAnswerButton).setOnClickListener {
            presenter?.postEvent(GradeChangeAction.Closed)
        }
    }

    private fun collapseExampleSheet() : Boolean {
        // Reads the behavior of the example container each time, so it reflects the sheet's
        // current state.
        val bottomSheetBehavior = BottomSheetBehavior.from(requireView().findViewById<FragmentContainerView>(R.id.exampleFragmentContainerView))
        // Any state other than collapsed, such as expanded or dragging, is collapsed and counted
        // as handled.
        return if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
            true
        } else false
    }

    /**
     * A nested class, so it can read the fragment's private presenter; with a null presenter the
     * tap posts nothing.
     */
    class CloseTipClickListener(private val fragment: GradingFragment) : View.OnClickListener {
        override fun onClick(view: View?) {
            fragment.presenter?.postEvent(GradeChangeAction.Reset)
        }
    }
}
