/*
 * Runs an example exercise inside a bottom sheet. Once the exercise DI scope is ready, it binds a
 * pager of cards and the timer, grade and speak buttons to flows from that scope's state and the
 * shared speaker. User actions go back out as events posted to the scope's store. Each view is
 * kept current by its own collector launched in the fragment's scope. Until bind runs after
 * awaitScope, store, presenter and the timer, interval and speak-error flows keep their defaults,
 * and the sheet callbacks resume or pause the presenter and report the example opened or closed.
 */
package com.sydarex.temly.presentation.screen.exampleexercise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.Toast
import androidx.viewpager2.widget.ViewPager2
import app.bootstrap.AppContainer
import app.cards.Card
import app.cards.GlobalState
import app.client.core.ui.screens.exercise.ExerciseDiScope
import app.core.base.PopupWindows
import app.exercise.adapter.ExerciseCardAdapter
import app.exercise.adapter.GradeIntervalAdapter
import app.exercise.adapter.IntervalItem
import app.exercise.adapter.TtsSetting
import app.exercise.flow.ExercisePresenter
import app.quiz.hint.Exercise
import app.quiz.hint.ExerciseCard
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.sydarex.temly.domain.interactor.exercise.example.ExerciseExamplePurpose
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.screen.exercise.SpeakingFlows
import com.sydarex.temly.presentation.screen.exercise.currentCardOf
import com.sydarex.temly.presentation.screen.exercise.intervalItemsOf
import com.sydarex.temly.presentation.screen.exercise.timerStateOf
import app.core.base.BusinessLogicDispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import app.exercise.adapter.QuitSheetAction as ExerciseAction
import app.exercise.adapter.ExerciseSnapshot as ExerciseScope
import app.exercise.adapter.TimerState

import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.SpeakerImpl
import com.sydarex.temly.presentation.screen.exercise.SpeakingStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

class ExampleExerciseFragment : BaseFragment() {

    private suspend fun CoroutineScope.collectSpeakButton(flow: Flow<SpeakingStatus>) {
        flow.collect { status ->
            if (this.isActive) {
                val speakButton = requireView().findViewById<ImageView>(R.id.speakButton)
                speakButton.setOnClickListener(null)

                if (status == SpeakingStatus.Speaking) {
                    speakButton.setImageResource(R.drawable.ic_baseline_pause_24)
                    speakButton.setOnClickListener(SpeakButtonClickListener(status, this@ExampleExerciseFragment))
                } else if (status == SpeakingStatus.CannotSpeak) {
                    speakButton.setImageResource(R.drawable.ic_baseline_play_disabled_24)
                    speakButton.setOnClickListener(SpeakButtonClickListener(status, this@ExampleExerciseFragment))
                } else if (status == SpeakingStatus.NotSpeaking) {
                    speakButton.setImageResource(R.drawable.ic_baseline_play_arrow_24)
                    speakButton.setOnClickListener(SpeakButtonClickListener(status, this@ExampleExerciseFragment))
                }
            }
        }
    }

    /**
     * Shows the spinner while the speaker is preparing. INVISIBLE rather than GONE keeps its space
     * in the layout, so nearby views do not shift. The isActive check on the receiver scope drops
     * values that arrive after that scope is cancelled.
     */
    private suspend fun CoroutineScope.collectSpeakProgress(flow: Flow<Boolean>) {
        flow.collect { info ->
            if (this.isActive) {
                val speakProgressBar = requireView().findViewById<ProgressBar>(R.id.speakProgressBar)
                speakProgressBar.visibility = if (info) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    /**
     * Reuses the one lazy toast, so a new error replaces the previous text instead of queuing
     * another toast. Any result other than the two failures is ignored.
     */
    private suspend fun CoroutineScope.collectSpeakErrors(flow: Flow<SpeakerImpl.SpeakResult>) {
        flow.collect { info ->
            if (this.isActive) {
                if (info == SpeakerImpl.SpeakResult.SpeakFailed) {
                    toast.setText(R.string.error_message_failed_to_speak)
                    toast.show()
                } else if (info == SpeakerImpl.SpeakResult.AudioFocusDenied) {
                    toast.setText(R.string.error_message_cannot_get_audio_focus)
                    toast.show()
                }
            }
        }
    }

    private suspend fun CoroutineScope.collectResultState(flow: Flow<TimerState>) {
        flow.collect { info ->
            if (this.isActive) {
                renderResultState(info)
            }
        }
    }

    /**
     * Runs as the observer of the intervals popup and returns early if no popup was stored or it
     * has no content view. A null list means intervals are off: the icon is deactivated, the
     * recycler is hidden and the off text is shown, while the adapter keeps its previous items.
     * The !! holds because the grade click sets intervalsAdapter before it shows the popup.
     */
    private suspend fun CoroutineScope.collectIntervalsPopup(flow: Flow<List<IntervalItem>?>) {
        flow.collect { info ->
            if (this.isActive) {
                val popupWindow = intervalsPopupWindow ?: return@collect
                val view = popupWindow.contentView ?: return@collect
                if (info != null) {
                    intervalsAdapter!!.items = info
                }
                val intervalsIcon = view.findViewById<ImageView>(R.id.intervalsIcon)
                intervalsIcon.isActivated = info != null
                val intervalsRecycler = view.findViewById<RecyclerView>(R.id.intervalsRecycler)
                intervalsRecycler.visibility = if (info != null) View.VISIBLE else View.GONE
                val intervalsAreOffTextView = view.findViewById<TextView>(R.id.intervalsAreOffTextView)
                intervalsAreOffTextView.visibility = if (info != null) View.GONE else View.VISIBLE
            }
        }
    }

    /** Posts [ExerciseAction.ExampleOpened] to the store of the exercise scope once that scope is available */
    private fun postExampleOpened() {
        GlobalScope.launch {
            val scope = ExerciseScope.scopeHolder.awaitScope() ?: return@launch
            scope.store.postEvent(ExerciseAction.ExampleOpened)
        }
    }

    /** Posts [ExerciseAction.ExampleClosed] to the store of the exercise scope once that scope is available */
    private fun postExampleClosed() {
        GlobalScope.launch {
            val scope = ExerciseScope.scopeHolder.awaitScope() ?: return@launch
            scope.store.postEvent(ExerciseAction.ExampleClosed)
        }
    }

    /** Handler of speaking button clicks */
    class SpeakButtonClickListener(
        private val status: SpeakingStatus,
        private val fragment: ExampleExerciseFragment
    ) : View.OnClickListener {

        /**
         * Acts on the status captured when this listener was created, not on a later one. Before
         * the DI scope is ready, store is null and a start or stop click does nothing.
         */
        override fun onClick(view: View) {
            when (status) {
                SpeakingStatus.Speaking -> fragment.store?.postEvent(ExerciseAction.StopSpeaking)
                SpeakingStatus.NotSpeaking -> fragment.store?.postEvent(ExerciseAction.StartSpeaking)
                SpeakingStatus.CannotSpeak -> fragment.onCannotSpeak()
                else -> {}
            }
        }
    }

    /**
     * Starts building the DI scope when the fragment is constructed, so that awaitScope in
     * onViewCreated can complete.
     */
    init {
        ExerciseDiScope.initializeAsync()
    }

    /**
     * Stays null until the coroutine in onViewCreated obtains the DI scope. Every postEvent call
     * here goes through ?., so events sent before then are dropped.
     */
    var store: ExerciseDiScope.Store? = null
        private set

    /**
     * Resumed only when the sheet expands. It is paused both when the sheet collapses and in
     * onPause.
     */
    private var presenter: ExercisePresenter? = null

    // The grade the grade button shows.
    var gradeValue: Int = 0
        private set

    /**
     * Only stores the value; no view is touched here.
     */
    fun updateGrade(value: Int) {
        gradeValue = value
    }

    fun findCachedViewById(id: Int): View? = findCachedView(id)

    /**
     * Lazy because requireContext needs an attached fragment; the first use must happen after
     * attach.
     */
    val toast: Toast by lazy { Toast.makeText(requireContext(), "", Toast.LENGTH_SHORT) }

    // The popups of the timer, speak and grade buttons; collectors update them while they are shown.
    var timerPopupWindow: PopupWindow? = null
        private set
    var speakErrorPopupWindow: PopupWindow? = null
        private set
    var intervalsPopupWindow: PopupWindow? = null
        private set
    /**
     * Replaced each time the grade popup opens, and collectIntervalsPopup writes the current list
     * into it.
     */
    internal var intervalsAdapter: GradeIntervalAdapter? = null
        private set

    /**
     * Placeholders until bind assigns the real flows. onCannotSpeak reads speakError at click
     * time, so it uses whatever flow is current when the click happens.
     */
    private var speakError: Flow<TtsSetting?> = flowOf(null)
    private var timerState: Flow<TimerState> = flowOf(TimerState.Initial)
    private var intervals: Flow<List<IntervalItem>?> = flowOf(null)

    /**
     * The timer button shows while the card has a time for answer; it is activated while the time
     * ticks.
     */
    private fun renderResultState(state: TimerState) {
        // Example: Initial makes the button GONE and inactive, Ticking makes it visible and
        // activated, and any other state makes it visible but not activated.
        requireView().findViewById<ImageButton>(R.id.timerButton).apply {
            visibility = if (state == TimerState.Initial) View.GONE else View.VISIBLE
            isActivated = state is TimerState.Ticking
        }
    }

    /**
     * The speak button while speech is impossible: a popup says why.
     */
    fun onCannotSpeak() {
        // The content is inflated with no parent because the popup hosts it. Without a fragment
        // scope nothing is shown. The window is handed back through the callback so that
        // onSheetSlide can dismiss it.
        val content = View.inflate(requireContext(), R.layout.popup_speak_error, null)
        PopupWindows.showObservedPopup(scope ?: return, requireView().findViewById(R.id.speakButton), content, { speakErrorPopupWindow = it }) {
            observeSpeakErrors(speakError, this@ExampleExerciseFragment)
        }
    }

    // Once every card is answered, the example starts over.
    fun onExerciseCompleted() {
        store?.postEvent(ExerciseAction.ResetCards)
    }

    /**
     * The example runs while its bottom sheet is expanded; an exercise it was opened over waits
     * meanwhile.
     */
    fun onSheetStateChanged(newState: Int) {
        // Other sheet states, such as dragging or settling, change nothing. If presenter is still
        // null, the resume does nothing but the opened event is still posted.
        when (newState) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                presenter?.onResume()
                postExampleOpened()
            }
            BottomSheetBehavior.STATE_COLLAPSED -> {
                presenter?.onPause()
                postExampleClosed()
            }
        }
    }

    // The popups are anchored to the sheet's buttons, so they close when the sheet moves.
    fun onSheetSlide(slideOffset: Float) {
        // The offset is not used: every slide dismisses all three popups.
        timerPopupWindow?.dismiss()
        speakErrorPopupWindow?.dismiss()
        intervalsPopupWindow?.dismiss()
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_example_exercise, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment scope is asserted non-null here. If awaitScope yields null, nothing is
        // bound and store and presenter stay null.
        scope!!.launch {
            val diScope = ExerciseDiScope.awaitScope() ?: return@launch
            store = diScope.store
            presenter = diScope.exercisePresenter
            bind(diScope.state, diScope.purpose)
        }
    }

    private fun bind(state: Exercise.ExerciseState, purpose: ExerciseExamplePurpose) {
        val fragmentScope = scope ?: return
        val pager = requireView().findViewById<ViewPager2>(R.id.exerciseViewPager)
        // The adapter reads store through a lambda, so it sees the value assigned after the scope
        // was awaited.
        val adapter = ExerciseCardAdapter(fragmentScope) { store }
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // A swipe becomes a MoveTo event, and the resulting position then comes back
                // through the collector below.
                store?.postEvent(ExerciseAction.MoveTo(position))
            }
        })
        // The card list and the position are observed separately, and currentCardOf derives the
        // shown card from both.
        val cards = state.observe(Exercise.ExerciseState::cards)
        val position = state.observe(Exercise.ExerciseState::currentPosition)
        val currentCard = currentCardOf(cards, position)
        fragmentScope.launch { observeExerciseList(cards, adapter, this@ExampleExerciseFragment) }
        fragmentScope.launch { observeExerciseEmptyState(cards.map { it.isNotEmpty() }, this@ExampleExerciseFragment) }
        fragmentScope.launch {
            // flatMapLatest drops the old card's grade subscription whenever the current card
            // changes.
            observeExerciseGrade(currentCard.flatMapLatest { it.base.card.observe(Card::grade) }, this@ExampleExerciseFragment)
        }
        fragmentScope.launch {
            observeGradeButtonStyle(currentCard.flatMapLatest { it.base.observe(ExerciseCard.Base::isGradeApplied) }, this@ExampleExerciseFragment)
        }
        // Skips the set when the pager is already on that page, so the echo of a swipe does not
        // move it again. Passing false jumps without animation.
        fragmentScope.launch { position.collect { if (pager.currentItem != it) pager.setCurrentItem(it, false) } }
        // Every card answered, retries included: read on the presenter's thread, so a wrong answer
        // is seen with its retry queued. The grading example keeps its answers, which can be
        // switched, until its sheet closes (ExercisePresenter.onPause).
        val isCompleted = cards.flatMapLatest { list -> combine(list.map { it.base.observe(ExerciseCard.Base::isAnswerCorrect) }) { state.cards.all { it.base.isAnswerCorrect != null } } }
            .flowOn(BusinessLogicDispatchers.dispatcher).distinctUntilChanged()
        // The grading example never resets by itself. The other examples map each true to Unit for
        // observeExerciseCompletion.
        if (purpose != ExerciseExamplePurpose.ToDemonstrateGradingSettings) {
            fragmentScope.launch { observeExerciseCompletion(isCompleted.filter { it }.map { }, this@ExampleExerciseFragment) }
        }
        bindTimerAndGrade(currentCard, purpose)
        bindSpeaking(currentCard)
    }

    private fun bindTimerAndGrade(currentCard: Flow<ExerciseCard>, purpose: ExerciseExamplePurpose) {
        val fragmentScope = scope ?: return
        val globalState: GlobalState = AppContainer.getInstance().globalState
        // Only the timer settings example counts the time down (ExercisePresenter.isTimerMode).
        timerState = timerStateOf(currentCard, globalState, purpose == ExerciseExamplePurpose.ToDemonstrateTimerSettings)
        // Drives the timer button's visibility and its activated state.
        fragmentScope.launch { collectResultState(timerState) }
        intervals = intervalItemsOf(currentCard)
        val view = requireView()
        view.findViewById<View>(R.id.timerButton).setOnClickListener { anchor ->
            val content = View.inflate(requireContext(), R.layout.popup_timer, null)
            // Stopping the timer posts StopTimer; nothing is sent while store is null.
            content.findViewById<View>(R.id.stopTimerButton).setOnClickListener { store?.postEvent(ExerciseAction.StopTimer) }
            PopupWindows.showObservedPopup(fragmentScope, anchor, content, { timerPopupWindow = it }) { observeTimerPopup(timerState, this@ExampleExerciseFragment) }
        }
        // The grade button opens the intervals of the deck's grades; the grading example takes the
        // picked grade for its card.
        view.findViewById<View>(R.id.gradeButton).setOnClickListener { anchor ->
            val content = View.inflate(requireContext(), R.layout.popup_intervals, null)
            // Picking a grade from the list posts ChangeGrade for the card.
            val adapter = GradeIntervalAdapter { grade -> store?.postEvent(ExerciseAction.ChangeGrade(grade)) }
            content.findViewById<RecyclerView>(R.id.intervalsRecycler).adapter = adapter
            // Assigned before the popup is shown, so that collectIntervalsPopup finds an adapter.
            intervalsAdapter = adapter
            PopupWindows.showObservedPopup(fragmentScope, anchor, content, { intervalsPopupWindow = it }) { collectIntervalsPopup(intervals) }
        }
    }

    /**
     * The speak button speaks the side the example's card shows, in the language the deck sets for
     * it.
     */
    private fun bindSpeaking(currentCard: Flow<ExerciseCard>) {
        val fragmentScope = scope ?: return
        // The speaker is shared through the app container, and its results and preparing state
        // feed the collectors below.
        val speaker = AppContainer.getInstance().speaker
        val flows = SpeakingFlows(currentCard, speaker)
        // Kept so that onCannotSpeak can explain why speech failed.
        speakError = flows.speakError
        fragmentScope.launch { flows.speakingStatus.collect(SpeakButtonCollector(this, this@ExampleExerciseFragment)) }
        fragmentScope.launch { collectSpeakProgress(speaker.state.observe(SpeakerImpl.SpeakerState::isPreparingToSpeak)) }
        fragmentScope.launch { collectSpeakErrors(speaker.getSpeakResults()) }
    }

    override fun onPause() {
        super.onPause()
        // Pauses the presenter when the host pauses as well. Nothing here resumes it on onResume;
        // only a sheet expand does that.
        presenter?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The example belongs to the settings screen it is shown in.
        if (isRemovingSafely || parentFragment?.isRemovingSafely == true) ExerciseDiScope.clear()
    }
}
