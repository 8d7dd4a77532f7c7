/*
 * Drives the card filter screen shown before an exercise. Constructing the fragment starts
 * building a shared scope without waiting for it. onViewCreated waits for that scope, takes its
 * presenter and view model, and binds the view model's flows to the buttons, labels and grade
 * range bar. User actions go to the presenter as CardFilterEvents, and each ReturnToExercise
 * command from the presenter shows a toast and plays a shake animation. bindViewModel and the
 * range bar listener share the listenForRangeChanges flag, which keeps updates from the view model
 * from being sent back as events.
 */
package com.sydarex.temly.presentation.screen.cardfilterforexercise

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import app.exercise.cardfilter.CardFilterEvent
import app.exercise.cardfilter.CardFilterForExercisePresenter
import app.exercise.cardfilter.CardFilterForExerciseScope

import com.appyvet.materialrangebar.RangeBar
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.gradeColor
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.common.showToast

import kotlinx.android.synthetic.main.fragment_card_filter_for_exercise.*
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import java.util.Locale

class CardFilterForExerciseFragment : BaseFragment() {

    /**
     * Scope creation starts as soon as the fragment is constructed, so it may already be ready
     * when onViewCreated calls awaitScope. onDestroy clears it again.
     */
    init {
        CardFilterForExerciseScope.Factory.initializeAsync()
    }

    /**
     * Stays null until awaitScope returns a scope. Every postEvent call goes through ?., so taps
     * made before then are dropped.
     */
    private var presenter: CardFilterForExercisePresenter? = null

    // Suppresses presenter events while the range bar is updated from the view model
    private var listenForRangeChanges = true
    /**
     * Assigned in the onViewCreated coroutine just before bindViewModel. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: CardFilterForExerciseViewModel

    /**
     * Only the ReturnToExercise output is handled. It tells the user that no card matches and
     * draws the eye to the count of matching cards.
     */
    private fun showNoMatchesMessage(output: CardFilterForExercisePresenter.Output) {
        when (output) {
            CardFilterForExercisePresenter.Output.ReturnToExercise -> {
                showToast(R.string.toast_text_no_card_matches_filter_conditions)
                playMatchingCardsAnimation()
            }
        }
    }

    private fun getGradeColor(grade: Int): Int =
        ContextCompat.getColor(requireContext(), gradeColor(grade))

    /**
     * Called once the scope is available. Each flow gets its own collector in the fragment scope,
     * and each collector checks isActive before it touches a view.
     */
    private fun bindViewModel() {
        scope?.launch {
            viewModel.cardCount.collect {
                if (isActive) {
                    matchingCardsNumberTextView.text = it.toString()
                    matchingCardsLabelTextView.text = resources.getQuantityString(
                        R.plurals.matching_cards_number_label,
                        it,
                    )
                }
            }
        }

        scope?.launch {
            viewModel.limit.collect {
                if (isActive) {
                    // A limit of -1 shows the no limit text, and any other value is shown as its
                    // number, so 20 shows "20".
                    limitButton.text = when (it) {
                        -1 -> getString(R.string.no_limit)
                        else -> it.toString()
                    }
                }
            }
        }

        // The ticks, labels and colors must be set before the first gradeRangeFlow value positions
        // the pins by index.
        viewModel.gradeRange.applyIntervalToRange()

        scope?.launch {
            viewModel.gradeRangeFlow.collect {
                if (isActive) {
                    listenForRangeChanges = false
                    gradeRangeBar.setRangePinsByIndices(it.first, it.last)
                    listenForRangeChanges = true
                }
            }
        }

        scope?.launch {
            viewModel.lastTestedFrom.collect {
                if (isActive) {
                    lastTestedFromButton.text = when (it) {
                        // A null start time shows the zero time text, while a set value shows as a
                        // lowercased "time ago" phrase.
                        null -> getString(R.string.zero_time).lowercase(Locale.ROOT)
                        else -> getString(R.string.time_ago, it.toText(requireContext()).lowercase(Locale.ROOT))
                    }
                }
            }
        }

        scope?.launch {
            viewModel.lastTestedTo.collect {
                if (isActive) {
                    lastTestedToButton.text = when (it) {
                        // A null end time means up to now.
                        null -> getString(R.string.now).lowercase(Locale.ROOT)
                        else -> getString(R.string.time_ago, it.toText(requireContext()).lowercase(Locale.ROOT))
                    }
                }
            }
        }
    }

    private fun setupRangeBar() {
        gradeRangeBar.setOnRangeBarChangeListener(object :
            RangeBar.OnRangeBarChangeListener {

            // Holds the pin values from when the listener was attached. From then on it holds the
            // values saved at the previous touch end.
            private var lastLeftPin = gradeRangeBar.leftPinValue
            private var lastRightPin = gradeRangeBar.rightPinValue

            private val hasPinsChanged: Boolean
                get() = gradeRangeBar.leftPinValue != lastLeftPin || gradeRangeBar.rightPinValue != lastRightPin

            private fun savePins() {
                lastLeftPin = gradeRangeBar.leftPinValue
                lastRightPin = gradeRangeBar.rightPinValue
            }

            override fun onRangeChangeListener(
                rangeBar: RangeBar?,
                leftPinIndex: Int,
                rightPinIndex: Int,
                leftPinValue: String?,
                rightPinValue: String?,
            ) {
            }

            override fun onTouchStarted(rangeBar: RangeBar?) {}

            // Only a release that moves a pin away from the saved values posts GradeRangeChanged
            // and recolors the selectors. Pin values are strings parsed to Int. A null pin value
            // returns at once, which skips the recolor and savePins.
            override fun onTouchEnded(rangeBar: RangeBar?) {
                if (hasPinsChanged) {
                    if (listenForRangeChanges) {
                        val left = (gradeRangeBar.leftPinValue ?: return).toInt()
                        val right = (gradeRangeBar.rightPinValue ?: return).toInt()
                        presenter?.postEvent(
                            CardFilterEvent.GradeRangeChanged(left..right),
                        )
                    }
                    updateRangeSelectorColors()
                }
                // Saving on every release means the next comparison starts from where this touch
                // ended.
                savePins()
            }
        })
    }

    private fun setupFilterButtons() {
        limitButton.setOnClickListener {
            presenter?.postEvent(CardFilterEvent.ShowLimitDialog)
        }

        lastTestedFromButton.setOnClickListener {
            presenter?.postEvent(CardFilterEvent.ShowFromDate)
        }

        lastTestedToButton.setOnClickListener {
            presenter?.postEvent(CardFilterEvent.ShowToDate)
        }
    }

    private fun setupButtons() {
        backButton.setOnClickListener { requireActivity().onBackPressed() }
        // The start button does not open the exercise directly. It posts ShowLastTested to the
        // presenter.
        startExerciseButton.setOnClickListener { presenter?.postEvent(CardFilterEvent.ShowLastTested) }
        setupRangeBar()
        setupFilterButtons()
    }

    /**
     * Each selector takes the color of the grade under its pin. toInt throws if a pin value is not
     * numeric.
     */
    private fun updateRangeSelectorColors() {
        gradeRangeBar.apply {
            leftSelectorColor = getGradeColor(leftPinValue.toInt())
            rightSelectorColor = getGradeColor(rightPinValue.toInt())
        }
    }

    /**
     * Sets the bar's ticks from first to last, labels each tick with its number, and gives the
     * connecting line one color per grade. For 1..5 that means labels "1" to "5" and five colors.
     */
    private fun IntRange.applyIntervalToRange() {
        gradeRangeBar.apply {
            tickStart = first.toFloat()
            tickEnd = last.toFloat()
            setTickTopLabels(map { it.toString() }.toTypedArray())
            setConnectingLineColors(ArrayList((tickStart.toInt()..tickEnd.toInt()).map { i ->
                getGradeColor(i)
            }))
        }
        updateRangeSelectorColors()
    }

    /**
     * Rotates the count through 0, -5, 10, -10, 5 and back to 0 degrees over 600 ms. At the same
     * time the number and label text colors run from base to highlight and back over 900 ms. All
     * three run together with a linear interpolator, so the rotation finishes 300 ms before the
     * colors do.
     */
    private fun playMatchingCardsAnimation() {
        val rotateAnimator = ObjectAnimator.ofFloat(
            matchingCardsNumberTextView,
            View.ROTATION,
            0f, -5f, 10f, -10f, 5f, 0f
        ).apply {
            duration = 600
        }

        fun animateColor(@ColorRes baseColorRes: Int, @ColorRes highlightColorRes: Int): ValueAnimator {
            val colorOne = ContextCompat.getColor(requireContext(), baseColorRes)
            val colorMiddle = ContextCompat.getColor(requireContext(), highlightColorRes)
            // The end color equals the start color, so the text returns to its base color.
            val colorTwo = colorOne

            return ValueAnimator.ofObject(ArgbEvaluator(), colorOne, colorMiddle, colorTwo).apply {
                duration = 900
            }
        }

        val numberColorAnimator = animateColor(R.color.item_blue_selected, R.color.issue).apply {
            addUpdateListener { animator -> matchingCardsNumberTextView.setTextColor(animator.animatedValue as Int) }
        }

        val labelColorAnimator = animateColor(
            R.color.description_matching_cards_number,
            R.color.issue,
        ).apply {
            addUpdateListener { animator -> matchingCardsLabelTextView.setTextColor(animator.animatedValue as Int) }
        }

        AnimatorSet().apply {
            playTogether(rotateAnimator, numberColorAnimator, labelColorAnimator)
            interpolator = LinearInterpolator()
            start()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_card_filter_for_exercise, container, false)

    override fun onDestroy() {
        super.onDestroy()
        // The shared scope is cleared only when isRemovingSafely holds. Otherwise it is kept for
        // the next instance to await.
        if (isRemovingSafely) {
            CardFilterForExerciseScope.Factory.clear()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The motion layout state is saved here and reapplied in onViewStateRestored; a fragment
        // under another screen has no view, and then nothing is saved.
        outState.putInt(TRANSITION_STATE_KEY, (motionLayout ?: return).currentState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupButtons()

        // Throws if the base scope is null. If awaitScope returns null the coroutine ends, leaving
        // the presenter null and the views unbound.
        scope!!.launch {
            val scope = CardFilterForExerciseScope.Factory.awaitScope() ?: return@launch

            presenter = scope.presenter
            viewModel = scope.viewModel

            bindViewModel()

            val commands = presenter!!.commands
            // The local val scope shadows the fragment's scope property, so the qualified this@ is
            // needed to launch the command collector in the fragment scope.
            this@CardFilterForExerciseFragment.scope?.launch {
                commands.collect {
                    if (isActive) {
                        showNoMatchesMessage(it)
                    }
                }
            }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            // Moves the motion layout back to the state id saved under TRANSITION_STATE_KEY in
            // onSaveInstanceState.
            motionLayout.transitionToState(savedInstanceState.getInt(TRANSITION_STATE_KEY))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Bundle key shared by onSaveInstanceState and onViewStateRestored.
         */
        const val TRANSITION_STATE_KEY = "TRANSITION_STATE_"
    }
}
