/*
 * Shows a deck's settings screen and binds it only after two asynchronous steps both finish:
 * layout inflation, whose callback sets viewReady, and the ScopeRegistry lookup, which supplies
 * the presenter and view model. Each step ends by calling bindViews, which checks both results, so
 * whichever step finishes second does the binding. Binding resumes the postponed enter transition,
 * attaches the preset view, routes each setting button's clicks to the presenter as
 * DeckSettingsEvent values and starts one coroutine per view-model flow to keep the matching label
 * current. Tearing down the view clears the readiness flag and presenter, so a new view must pass
 * both steps again.
 */
package com.sydarex.temly.presentation.screen.soldatro.decksettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.inflateAsync
import com.sydarex.temly.presentation.screen.soldatro.decksettings.preset.PresetView
import com.sydarex.temly.presentation.screen.soldatro.presets.DeckSettingsEvent
import com.sydarex.temly.presentation.screen.soldatro.presets.DeckSettingsPresenter
import soldatro.presets.ScopeRegistry
import com.sydarex.temly.presentation.screen.soldatro.presets.toCardInversionText
import com.sydarex.temly.presentation.screen.soldatro.presets.toGradingText
import com.sydarex.temly.presentation.screen.soldatro.presets.toIntervalsText
import com.sydarex.temly.presentation.screen.soldatro.presets.toMotivationalTimerText
import com.sydarex.temly.presentation.screen.soldatro.presets.toPronunciationPlanText
import com.sydarex.temly.presentation.screen.soldatro.presets.toPronunciationText
import com.sydarex.temly.presentation.screen.soldatro.presets.toQuestionDisplayText
import com.sydarex.temly.presentation.screen.soldatro.presets.toRandomOrderText
import com.sydarex.temly.presentation.screen.soldatro.presets.toTestingMethodText
import kotlinx.android.synthetic.main.fragment_deck_settings.*
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class DeckSettingsFragment : BaseFragment() {
    init {
        // Starts the registry's initialization as soon as the fragment is constructed, so it can
        // run while the layout inflates; onViewCreated later suspends in awaitScope for its
        // result.
        ScopeRegistry.initializeAsync()
    }

    /**
     * Null until the registry coroutine in onViewCreated assigns it, and reset in onDestroyView;
     * bindViews treats null as not ready, and each click handler uses a safe call, so a click
     * after teardown posts nothing.
     */
    private var presenter: DeckSettingsPresenter? = null
    /**
     * Assigned right after presenter in onViewCreated's coroutine; reading it before that
     * assignment throws.
     */
    private lateinit var viewModel: DeckSettingsViewModel

    private var viewReady = false
    /**
     * Holds the scope returned by awaitScope; bindViews reads presetModel and presetOptions from
     * it only after presenter has been set from the same scope.
     */
    private lateinit var diScope: ScopeRegistry

    // Each flow updates its label only while the collecting scope is still active.
    private fun observeState() {
        // Each flow is obtained before its coroutine starts and is collected in its own launch, so
        // a slow or endless flow does not hold up the other labels; if scope is null, none of the
        // labels are observed.
        val randomOrderFlow = viewModel.randomOrder()
        scope?.launch {
            randomOrderFlow.collect { selectedRandomOrder ->
                if (isActive) {
                    selectedRandomOrderTextView.text =
                        selectedRandomOrder.toRandomOrderText(requireContext())
                }
            }
        }
        val pronunciationFlow = viewModel.pronunciation()
        scope?.launch {
            pronunciationFlow.collect { selectedPronunciation ->
                if (isActive) {
                    selectedPronunciationTextView.text =
                        selectedPronunciation.toPronunciationText(requireContext())
                }
            }
        }
        val cardInversionFlow = viewModel.cardInversion()
        scope?.launch {
            cardInversionFlow.collect { selectedCardInversion ->
                if (isActive) {
                    selectedCardInversionTextView.text =
                        selectedCardInversion.toCardInversionText(requireContext())
                }
            }
        }
        val questionDisplayFlow = viewModel.questionDisplay()
        scope?.launch {
            questionDisplayFlow.collect { selectedQuestionDisplay ->
                if (isActive) {
                    selectedQuestionDisplayTextView.text =
                        selectedQuestionDisplay.toQuestionDisplayText(requireContext())
                }
            }
        }
        val testingMethodFlow = viewModel.testingMethod()
        scope?.launch {
            testingMethodFlow.collect { selectedTestingMethod ->
                if (isActive) {
                    selectedTestingMethodTextView.text =
                        selectedTestingMethod.toTestingMethodText(requireContext())
                }
            }
        }
        val intervalsFlow = viewModel.intervals()
        scope?.launch {
            intervalsFlow.collect { selectedIntervals ->
                if (isActive) {
                    selectedIntervalsTextView.text =
                        selectedIntervals.toIntervalsText(requireContext())
                }
            }
        }
        val gradingFlow = viewModel.grading()
        scope?.launch {
            gradingFlow.collect { selectedGrading ->
                if (isActive) {
                    selectedGradingTextView.text = selectedGrading.toGradingText(requireContext())
                }
            }
        }
        val motivationalTimerFlow = viewModel.motivationalTimer()
        scope?.launch {
            motivationalTimerFlow.collect { selectedMotivationalTimer ->
                if (isActive) {
                    selectedMotivationalTimerTextView.text =
                        selectedMotivationalTimer.toMotivationalTimerText(requireContext())
                }
            }
        }
        val pronunciationPlanFlow = viewModel.pronunciationPlan()
        scope?.launch {
            pronunciationPlanFlow.collect { selectedPronunciationPlan ->
                if (isActive) {
                    selectedPronunciationPlanTextView.text =
                        selectedPronunciationPlan.toPronunciationPlanText(requireContext())
                }
            }
        }
    }

    private fun onViewInflated() {
        // Inflation can finish after the fragment's scope is gone; then the flag stays false and
        // nothing binds.
        if (scope != null) {
            viewReady = true
            bindViews()
        }
    }

    private fun bindViews() {
        // Both binding paths call this, and the check lets a call through only after both
        // inflation and the registry coroutine have finished; an earlier call does nothing.
        if (scope != null &&
            presenter != null &&
            viewReady
        ) {
            // Resumes the transition paused in onCreateView, so the screen animates in only once
            // its content is bound; if binding never passes the check, the transition stays
            // postponed.
            startPostponedEnterTransition()

            presetView.attach(
                diScope.presetModel(),
                diScope.presetOptions(),
            )

            setupClickListeners()
            observeState()
        }
    }

    private fun setupClickListeners() {
        randomButton.setOnClickListener { presenter?.postEvent(DeckSettingsEvent.RandomClicked) }
        pronunciationButton.setOnClickListener {
            presenter?.postEvent(DeckSettingsEvent.PronunciationClicked)
        }
        cardInversionButton.setOnClickListener {
            presenter?.postEvent(DeckSettingsEvent.CardInversionClicked)
        }
        questionDisplayButton.setOnClickListener {
            presenter?.postEvent(DeckSettingsEvent.QuestionDisplayClicked)
        }
        testingMethodButton.setOnClickListener { presenter?.postEvent(DeckSettingsEvent.TestingMethodClicked) }
        intervalsButton.setOnClickListener { presenter?.postEvent(DeckSettingsEvent.IntervalsClicked) }
        gradingButton.setOnClickListener { presenter?.postEvent(DeckSettingsEvent.GradingClicked) }
        motivationalTimerButton.setOnClickListener { presenter?.postEvent(DeckSettingsEvent.MotivationalTimerClicked) }
        pronunciationPlanButton.setOnClickListener {
            presenter?.postEvent(DeckSettingsEvent.PronunciationPlanClicked)
        }
        // scrollListener must be assigned before binding runs, because reading an unset lateinit
        // here throws. The call with every offset at zero gives the listener the initial scroll
        // state before any real scroll happens.
        scrollView.setOnScrollChangeListener(scrollListener)
        scrollListener.onScrollChange(scrollView, 0, 0, 0, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Paused here and resumed in bindViews once both the view and the registry are ready.
        postponeEnterTransition()

        // inflateAsync returns the root view now and calls onViewInflated once the layout
        // inflation completes.
        return inflater.inflateAsync(
            R.layout.fragment_deck_settings,
            ::onViewInflated,
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that a recreated view waits for its own inflation callback and its own
        // registry coroutine before binding again.
        viewReady = false
        presenter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! throws if the fragment's scope is null here. If awaitScope yields null, the
        // coroutine returns early, presenter stays null and bindViews never gets past its check
        // for this view.
        scope!!.launch {
            diScope = ScopeRegistry.awaitScope() ?: return@launch
            presenter = diScope.presenter()
            viewModel = diScope.viewModel()
            bindViews()
        }
    }

    /**
     * Not assigned anywhere in this class; it has to be set from outside before bindViews runs,
     * because setupClickListeners registers it and calls it.
     */
    lateinit var scrollListener: NestedScrollView.OnScrollChangeListener
}
