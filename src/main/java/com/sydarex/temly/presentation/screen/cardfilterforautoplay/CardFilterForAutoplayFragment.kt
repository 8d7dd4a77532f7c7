/*
 * Shows a filter screen that chooses which cards autoplay will use. The screen is driven by a
 * shared FilterScreenData scope, which is started when the fragment is constructed and cleared
 * when the fragment is removed. Once the view exists, a coroutine waits for that scope and takes
 * its view model and presenter. It then attaches listeners that post FilterAction events to the
 * presenter and observes view-model streams that update the count, check boxes, grade range bar
 * and last-tested labels. A NoMatches command from the presenter shows a toast and plays a
 * wobble-and-flash animation on the count, and the MotionLayout state is saved and restored across
 * recreation.
 */
package com.sydarex.temly.presentation.screen.cardfilterforautoplay

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import app.core.ui.mvp.screen.filter.FilterAction.AvailableForExerciseClick
import app.core.ui.mvp.screen.filter.FilterAction.AwaitingClick
import app.core.ui.mvp.screen.filter.FilterAction.GradeRangeChange
import app.core.ui.mvp.screen.filter.FilterAction.LastTestedFromClick
import app.core.ui.mvp.screen.filter.FilterAction.LastTestedToClick
import app.core.ui.mvp.screen.filter.FilterAction.LearnedClick
import app.core.ui.mvp.screen.filter.FilterAction.StartPlayingClick
import app.core.ui.mvp.screen.filter.FilterPresenter
import app.core.ui.mvp.screen.filter.FilterPresenter.FilterState
import app.core.ui.mvp.screen.filter.FilterScreenData
import com.appyvet.materialrangebar.RangeBar
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.gradeColor
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.common.makeVisible
import com.sydarex.temly.presentation.common.showToast
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

class CardFilterForAutoplayFragment : BaseFragment() {

    companion object {
        /**
         * Written in onSaveInstanceState and read in onViewStateRestored, so both must use this
         * same key.
         */
        const val transitionStateKey = "TRANSITION_STATE"
    }

    /**
     * Null until the coroutine in onViewCreated assigns it from the awaited scope; every listener
     * that posts to it is attached only after that assignment.
     */
    private var presenter: FilterPresenter? = null

    /** Prepares the shared filter data when the fragment is created. */
    init {
        FilterScreenData.initializeAsync()
    }

    /**
     * Assigned in the same coroutine just before observeViewModel runs, so reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: CardFilterForAutoplayViewModel

    // Turned off while the range bar is moved from the view model, so no change event is posted back
    private var rangeListenerEnabled = true

    /**
     * Makes every grade in the range one tick, with its own top label and its own connecting-line
     * color, then colors the pins; for 1..5 the ticks run 1 to 5, labels are "1" to "5" and five
     * colors are set.
     */
    private fun bindGradeRange(gradeRange: IntRange) {

        val rangeBar = requireView().findViewById<RangeBar>(R.id.gradeRangeBar)

        rangeBar.tickStart = gradeRange.first.toFloat()
        rangeBar.tickEnd = gradeRange.last.toFloat()
        rangeBar.setTickTopLabels(
            gradeRange.map { it.toString() }.toTypedArray()
        )

        // Rebuilds the range from the ticks just set, so there is exactly one color per tick.
        val connectingLineColors = IntRange(rangeBar.tickStart.toInt(),rangeBar.tickEnd.toInt())
            .map { grade -> colorForGrade(grade) }

        rangeBar.setConnectingLineColors(ArrayList(connectingLineColors))

        refreshRangeSelectorColors()
    }

    /**
     * Rotation lasts 600 ms and both color fades 900 ms, so the whole set ends after 900 ms;
     * rotation ends at 0 and each color returns to its start value, leaving the views as they
     * were.
     */
    private fun startMatchingCardsAnimation() {
        val rotationAnim = ObjectAnimator.ofFloat(
            requireView().findViewById<TextView>(R.id.matchingCardsNumberTextView),
            View.ROTATION,
            0f,
            -5F,
            10F,
            -10F,
            5F,
            0F
        )
        rotationAnim.duration = 600L

        val primaryColor = ContextCompat.getColor(requireContext(), R.color.item_blue_selected)
        val bodyColor = ContextCompat.getColor(requireContext(), R.color.description_matching_cards_number)
        val textColorAccentColor = ContextCompat.getColor(requireContext(), R.color.issue)

        val colorAnim1 = ValueAnimator.ofObject(
            ArgbEvaluator(),
            primaryColor,
            textColorAccentColor,
            primaryColor
        )
        colorAnim1.duration = 900L
        colorAnim1.addUpdateListener {
            requireView().findViewById<TextView>(R.id.matchingCardsNumberTextView).setTextColor(
                it.animatedValue as Int
            )
        }
        val colorAnim2 = ValueAnimator.ofObject(
            ArgbEvaluator(),
            bodyColor,
            textColorAccentColor,
            bodyColor
        )
        colorAnim2.duration = 900L
        colorAnim2.addUpdateListener {
            requireView().findViewById<TextView>(R.id.matchingCardsLabelTextView).setTextColor(
                it.animatedValue as Int
            )
        }

        val matchingCardsAnim = AnimatorSet()
        matchingCardsAnim.playTogether(
            rotationAnim,
            colorAnim1,
            colorAnim2
        )
        // An interpolator set on an AnimatorSet is applied to all of its child animations.
        matchingCardsAnim.interpolator = LinearInterpolator()
        matchingCardsAnim.start()
    }

    /**
     * Only NoMatches gets a reaction here; every other state is ignored by this screen.
     */
    private fun onFilterStateChanged(filterState: FilterState) {
        if (filterState == FilterState.NoMatches) {
            showToast(
                R.string.toast_text_no_card_matches_filter_conditions
            )
            startMatchingCardsAnimation()
        }
    }

    /**
     * gradeColor gives a color resource id, which is resolved against the current theme context.
     */
    private fun colorForGrade(grade: Int): Int {
        return ContextCompat.getColor(requireContext(), gradeColor(grade))
    }

    private fun observeViewModel() {
        // getQuantityString picks the plural form that fits the count, so a count of 1 and a count
        // of 5 can show different label wording.
        viewModel.matchingCardsCount().observe { count ->
            requireView().findViewById<TextView>(R.id.matchingCardsNumberTextView).text =
                count.toString()
            requireView().findViewById<TextView>(R.id.matchingCardsLabelTextView).text =
                resources.getQuantityString(R.plurals.matching_cards_number_label, count)
        }

        // setCheckBoxChecked also makes the box visible, so each box appears once its first value
        // arrives.
        viewModel.availableForExercise().observe { available ->
            setCheckBoxChecked(
                requireView().findViewById(R.id.availableForExerciseCheckBox),
                available
            )
        }
        viewModel.awaitingCards().observe { awaiting ->
            setCheckBoxChecked(
                requireView().findViewById(R.id.awaitingCheckBox),
                awaiting
            )
        }
        viewModel.learnedCards().observe { learned ->
            setCheckBoxChecked(
                requireView().findViewById(R.id.learnedCheckBox),
                learned
            )
        }
        // Ticks are set once from gradeRange() before the flow is observed, because the flow
        // handler turns grades into indices from tickStart.
        bindGradeRange(viewModel.gradeRange())

        viewModel.gradeRangeFlow().observe { gradeRange ->
            rangeListenerEnabled = false
            val rangeBar = requireView().findViewById<RangeBar>(R.id.gradeRangeBar)
            // Pin indices are offsets from the first tick; with tickStart 1 and a range of 2..4,
            // the pins go to indices 1 and 3.
            rangeBar.setRangePinsByIndices(
                gradeRange.first - rangeBar.tickStart.toInt(),
                gradeRange.last - rangeBar.tickStart.toInt()
            )
            rangeListenerEnabled = true
        }

        viewModel.lastTestedFrom().observe { lastTestedFrom ->
            requireView().findViewById<TextView>(
                R.id.lastTestedFromButton
            ).text =
                if (lastTestedFrom == null)
                    // A null start shows the zero_time text; otherwise the value is formatted
                    // through the time_ago string.
                    getString(R.string.zero_time).lowercase()
                else
                    getString(R.string.time_ago, lastTestedFrom.toText(this.requireContext()).lowercase())
        }
        viewModel.lastTestedTo().observe { lastTestedTo ->
            requireView().findViewById<TextView>(
                R.id.lastTestedToButton
            ).text =
                if (lastTestedTo == null)
                    // A null end means up to the present, so the now text is shown.
                    getString(R.string.now).lowercase()
                else
                    getString(R.string.time_ago, lastTestedTo.toText(this.requireContext()).lowercase())
        }
    }

    /**
     * The listener keeps the pin values from the last touch end and posts a GradeRangeChange only
     * if a drag actually moved a pin.
     */
    private fun setupRangeBarListener() {
        val rangeBar = requireView().findViewById<RangeBar>(R.id.gradeRangeBar)

        rangeBar.setOnRangeBarChangeListener(object : RangeBar.OnRangeBarChangeListener {
            // Captured when setupClickListeners runs, which is before observeViewModel binds the
            // grade range.
            private var leftPin = rangeBar.leftPinValue
            private var rightPin = rangeBar.rightPinValue

            private fun hasPinChanged(): Boolean {
                return rangeBar.leftPinValue != leftPin ||
                        rangeBar.rightPinValue != rightPin
            }

            private fun savePins() {
                leftPin = rangeBar.leftPinValue
                rightPin = rangeBar.rightPinValue
            }

            override fun onTouchEnded(bar: RangeBar?) {
                if (hasPinChanged()) {
                    if (rangeListenerEnabled) {
                        // If either pin value is null, the handler returns early and skips the
                        // color refresh and savePins.
                        val left = rangeBar.leftPinValue?.toInt() ?: return
                        val right = rangeBar.rightPinValue?.toInt() ?: return
                        presenter?.postEvent(
                            GradeRangeChange(
                                IntRange(
                                    left,
                                    right
                                )
                            )
                        )
                    }
                    // Runs even when posting is off, so the pin colors follow any changed pin
                    // position.
                    refreshRangeSelectorColors()

                }
                // Stores the current pins so the next touch end is compared against this state.
                savePins()
            }

            override fun onTouchStarted(bar: RangeBar?) {}

            // Intermediate drag updates are ignored; the filter changes only on touch end.
            override fun onRangeChangeListener(
                bar: RangeBar?,
                l: Int,
                l1: Int,
                s: String?,
                s1: String?,
            ) {
            }
        })
    }

    /**
     * Each click only posts an action; new label values come back through the lastTestedFrom and
     * lastTestedTo streams.
     */
    private fun setupLastTestedClickListeners() {

        requireView().findViewById<TextView>(R.id.lastTestedFromButton).setOnClickListener {
            presenter?.postEvent(LastTestedFromClick)
        }

        requireView().findViewById<TextView>(R.id.lastTestedToButton).setOnClickListener {
            presenter?.postEvent(LastTestedToClick)
        }
    }

    /**
     * The check boxes are not toggled here; their checked state is set only by the view-model
     * observers.
     */
    private fun setupStatusButtons() {

        requireView().findViewById<FrameLayout>(R.id.availableForExerciseButton).setOnClickListener {
            presenter?.postEvent(AvailableForExerciseClick)
        }

        requireView().findViewById<FrameLayout>(R.id.awaitingButton).setOnClickListener {
            presenter?.postEvent(AwaitingClick)
        }

        requireView().findViewById<FrameLayout>(R.id.learnedButton).setOnClickListener {
            presenter?.postEvent(LearnedClick)
        }
    }

    private fun setupClickListeners() {

        // Back button
        requireView().findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            requireActivity().onBackPressed()
        }

        requireView().findViewById<MaterialButton>(R.id.startPlayingButton).setOnClickListener {
            presenter?.postEvent(StartPlayingClick)
        }

        setupStatusButtons()

        setupRangeBarListener()

        setupLastTestedClickListeners()
    }

    /**
     * Shared by the three status observers so each box gets its value and becomes visible in one
     * step.
     */
    private fun setCheckBoxChecked(
        checkBox: CheckBox,
        checked: Boolean,
    ) {
        checkBox.isChecked = checked
        checkBox.makeVisible()
    }

    private fun refreshRangeSelectorColors() {
        val rangeBar = requireView().findViewById<RangeBar>(R.id.gradeRangeBar)
        // Pin values are grade numbers, because the ticks are the grades themselves, so each
        // selector takes that grade's color.
        rangeBar.setLeftSelectorColor(colorForGrade(rangeBar.leftPinValue.toInt()))
        rangeBar.setRightSelectorColor(colorForGrade(rangeBar.rightPinValue.toInt()))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_card_filter_for_autoplay, container, false)
    }

    override fun onDestroy() {
        // Pairs with initializeAsync in init, so the data lives exactly as long as the fragment is
        // not finally removed.
        super.onDestroy()
        // Clear the shared filter data only when the fragment is really being removed
        if (this.isRemovingSafely) {
            FilterScreenData.clear()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            // This saves the MotionLayout state id so it can be read back in onViewStateRestored;
            // a fragment under another screen has no view, and then nothing is saved.
            putInt(
                transitionStateKey,
                (view ?: return).findViewById<MotionLayout>(R.id.motionLayout).currentState
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached before observers, so the range listener captures its pins before
        // observeViewModel binds the ticks; if awaitScope gives null, nothing on the screen is
        // wired.
        scope!!.launch {
            val scope = FilterScreenData.awaitScope() ?: return@launch
            viewModel = scope.viewModel()
            presenter = scope.presenter()
            setupClickListeners()
            observeViewModel()
            // Commands are observed last, after the view model streams have been bound.
            presenter!!.commands.observe { command -> onFilterStateChanged(command) }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            val state = savedInstanceState.getInt(transitionStateKey)
            // Jumps the MotionLayout straight to the saved state id without replaying the
            // transition.
            requireView().findViewById<MotionLayout>(R.id.motionLayout).transitionToState(state)
        }
    }
}
