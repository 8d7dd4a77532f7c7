package com.sydarex.temly.presentation.screen.exercise

import android.os.Bundle
import android.os.Vibrator
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupWindow
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import app.bootstrap.AppContainer
import app.cards.Card
import app.cards.GlobalState
import app.core.base.PopupWindows
import app.exercise.adapter.TimerState
import app.exercise.adapter.TtsSetting
import android.widget.Toast
import com.sydarex.temly.presentation.common.SpeakerImpl
import app.exercise.adapter.GradeIntervalAdapter
import androidx.recyclerview.widget.RecyclerView
import app.exercise.adapter.ExerciseCardAdapter
import app.exercise.adapter.ExerciseSnapshot
import app.exercise.adapter.QuitListenerHolder
import app.exercise.adapter.QuitExerciseBottomSheet
import app.exercise.adapter.QuitSheetAction
import app.quiz.hint.Exercise
import app.quiz.hint.ExerciseCard
import app.quiz.hint.HintSelection
import app.ralretec.PlayingRalreTec
import app.soldatro.tabs.SessionData
import app.soldatro.tabs.SoldaTroScreenState
import app.soldatro.tabs.SoldaTroTabs
import app.zennono.settings.ZennoNoPreference
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.customview.ProgressBarForViewPager2
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.common.mapTwoLatest
import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGesture
import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGestureAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The exercise screen: the cards of the exercise scope as pages, the current card's grade and
 * learned button; answers, paging and quitting go through the scope's store.
 */
class ExerciseFragment : BaseFragment() {

    init {
        ExerciseSnapshot.initializeAsync()
    }

    var store: QuitListenerHolder? = null
        private set

    // The grade the grade button shows.
    var gradeValue: Int = 0
        private set

    fun setGradeValue(value: Int) {
        gradeValue = value
    }

    fun findCachedViewById(id: Int): View? = findCachedView(id)

    fun handleState(state: QuitListenerHolder.State) {
        if (state.isQuit) findNavController().popBackStack()
    }

    // The popups the hint and timer buttons open; collectors update them while they are shown.
    var hintsPopupWindow: PopupWindow? = null
        private set
    var timerPopupWindow: PopupWindow? = null
        private set
    var intervalsPopupWindow: PopupWindow? = null
        private set
    var speakErrorPopupWindow: PopupWindow? = null
        private set
    // The speech popup is the speak error popup the speak button opens while speech is impossible.
    val speechPopup: PopupWindow? get() = speakErrorPopupWindow

    val errorToast: Toast by lazy { Toast.makeText(requireContext(), "", Toast.LENGTH_SHORT) }

    private var speakError: Flow<TtsSetting?> = flowOf(null)

    /**
     * The speak button while speech is impossible: a popup says why.
     */
    fun showCannotSpeak() {
        val content = View.inflate(requireContext(), R.layout.popup_speak_error, null)
        PopupWindows.showObservedPopup(scope ?: return, requireView().findViewById(R.id.speakButton), content, { speakErrorPopupWindow = it }) {
            SpeakErrorPopupObserver(speakError, this@ExerciseFragment).observe(this)
        }
    }
    internal var intervalsAdapter: GradeIntervalAdapter? = null
        private set

    // The hint runnable posted once the hint button shows, until it has run.
    var pendingHintRunnable: HintRunnable? = null
        private set

    /**
     * Runs 500 ms after the hint button has changed, once its activation has settled: the button
     * jumps to its final drawable state.
     */
    inner class HintRunnable : Runnable {
        init {
            pendingHintRunnable = this
        }

        override fun run() {
            pendingHintRunnable = null
            view?.findViewById<View>(R.id.hintButton)?.jumpDrawablesToCurrentState()
        }
    }

    /**
     * The timer button shows while the card has a time for answer; it is activated while the time
     * ticks.
     */
    fun showTimerState(state: TimerState) {
        requireView().findViewById<ImageButton>(R.id.timerButton).apply {
            visibility = if (state == TimerState.Initial) View.GONE else View.VISIBLE
            isActivated = state is TimerState.Ticking
        }
    }

    // Walking mode: the volume keys act as the stored key gesture map says.
    var zennoNoEnabled: Boolean = false
    private var keyGestureMap: Map<KeyGesture, KeyGestureAction> = emptyMap()
    private var pendingKeyAction: KeyGestureAction? = null

    val volumeUpGestureDetector = KeyGestureDetector { onKeyGesture(it, isVolumeUp = true) }
    val volumeDownGestureDetector = KeyGestureDetector { onKeyGesture(it, isVolumeUp = false) }

    val keyEventInterceptor: (KeyEvent) -> Boolean = { event ->
        when (event.keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> volumeUpGestureDetector.onKeyEvent(event)
            KeyEvent.KEYCODE_VOLUME_DOWN -> volumeDownGestureDetector.onKeyEvent(event)
            else -> false
        }
    }

    private fun onKeyGesture(gesture: KeyGestureDetector.Gesture, isVolumeUp: Boolean) {
        val keyGesture = when (gesture) {
            KeyGestureDetector.Gesture.SinglePress -> if (isVolumeUp) KeyGesture.VOLUME_UP_SINGLE_PRESS else KeyGesture.VOLUME_DOWN_SINGLE_PRESS
            KeyGestureDetector.Gesture.DoublePress -> if (isVolumeUp) KeyGesture.VOLUME_UP_DOUBLE_PRESS else KeyGesture.VOLUME_DOWN_DOUBLE_PRESS
            KeyGestureDetector.Gesture.LongPress -> if (isVolumeUp) KeyGesture.VOLUME_UP_LONG_PRESS else KeyGesture.VOLUME_DOWN_LONG_PRESS
        }
        pendingKeyAction = keyGestureMap[keyGesture] ?: return
        // Acts after the key event has been dispatched.
        view?.post(PendingActionRunnable(this))
    }

    fun pendingAction(): KeyGestureAction? = pendingKeyAction

    fun runPendingAction() {
        val action = pendingKeyAction ?: return
        pendingKeyAction = null
        val position = ExerciseSnapshot.scope?.exercise?.state?.currentPosition ?: return
        when (action) {
            KeyGestureAction.NO_ACTION -> Unit
            KeyGestureAction.MARK_AS_REMEMBER -> store?.postEvent(QuitSheetAction.Answer(Exercise.ExerciseAction.Correct))
            KeyGestureAction.MARK_AS_NOT_REMEMBER -> store?.postEvent(QuitSheetAction.Answer(Exercise.ExerciseAction.Incorrect))
            KeyGestureAction.MOVE_TO_NEXT_CARD -> store?.postEvent(QuitSheetAction.MoveTo(position + 1))
            KeyGestureAction.MOVE_TO_PREVIOUS_CARD -> store?.postEvent(QuitSheetAction.MoveTo(position - 1))
            KeyGestureAction.SPEAK_QUESTION -> store?.postEvent(QuitSheetAction.Speak(isAnswerSide = false))
            KeyGestureAction.SPEAK_ANSWER -> store?.postEvent(QuitSheetAction.Speak(isAnswerSide = true))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_exercise, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The quit sheet tells how many cards are unanswered and quits or shows them;
                // without asking, back quits at once.
                if (AppContainer.getInstance().renmeDor.askToQuit) QuitExerciseBottomSheet().show(childFragmentManager, null)
                else store?.postEvent(QuitSheetAction.QuitExercise)
            }
        })
        val fragmentScope = scope!!
        fragmentScope.launch {
            val snapshot = ExerciseSnapshot.awaitScope() ?: return@launch
            store = snapshot.store
            bind(snapshot.exercise.state)
        }
    }

    private fun bind(state: Exercise.ExerciseState) {
        val fragmentScope = scope ?: return
        val pager = requireView().findViewById<ViewPager2>(R.id.exerciseViewPager)
        val adapter = ExerciseCardAdapter(fragmentScope) { store }
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                store?.postEvent(QuitSheetAction.MoveTo(position))
            }
        })
        val cards = state.observe(Exercise.ExerciseState::cards)
        val position = state.observe(Exercise.ExerciseState::currentPosition)
        val currentCard = currentCardOf(cards, position)
        fragmentScope.launch { observeExerciseList(cards, adapter, this@ExerciseFragment) }
        fragmentScope.launch { HasCardsObserver(cards.map { it.isNotEmpty() }, this@ExerciseFragment)(this) }
        fragmentScope.launch {
            GradeObserver(currentCard.flatMapLatest { it.base.card.observe(Card::grade) }, this@ExerciseFragment)(this)
        }
        fragmentScope.launch {
            observeMarkAsLearned(currentCard.flatMapLatest { it.base.card.observe(Card::isLearned) }, this@ExerciseFragment)
        }
        fragmentScope.launch { QuitStateObserver(store!!.state, this@ExerciseFragment)(this) }
        fragmentScope.launch { observeText(combine(position, cards) { index, list -> ProgressLabelFunction(index, list) }, requireView().findViewById(R.id.positionTextView)) }
        bindExercisePreferences(pager, currentCard)
        bindHintsTimerAndWalkingMode(state, currentCard)
        // The shown card in the cards editor, as the exercise's current card; its deck's settings
        // alone in the deck editor.
        val navigator = AppContainer.getInstance().navigator
        requireView().findViewById<View>(R.id.editCardButton).setOnClickListener {
            val base = state.cards[state.currentPosition].base
            navigator.openRalreTec { PlayingRalreTec.create(base.card, base.deck, ExerciseSnapshot.scope?.exercise, null) }
        }
        requireView().findViewById<View>(R.id.editDeckSettingsButton).setOnClickListener {
            val deck = state.cards[state.currentPosition].base.deck
            navigator.openScreen { SessionData.create(SoldaTroScreenState(deck, SoldaTroTabs.OnlyDeckSettings)) }
        }
        // The store moves the position too (the quit sheet's unanswered card).
        fragmentScope.launch { position.collect { if (pager.currentItem != it) pager.setCurrentItem(it, false) } }
    }

    /**
     * As the exercise preferences say: the position label and the progress bar show or hide, and
     * a wrong answer vibrates.
     */
    @Suppress("DEPRECATION")
    private fun bindExercisePreferences(pager: ViewPager2, currentCard: Flow<ExerciseCard>) {
        val renmeDor = AppContainer.getInstance().renmeDor
        val view = requireView()
        if (!renmeDor.showTextOfCardPosition) view.findViewById<View>(R.id.positionTextView).visibility = View.GONE
        val progressBar = view.findViewById<ProgressBarForViewPager2>(R.id.progressBarForViewPager2)
        if (renmeDor.showProgressBar) progressBar.bindViewPager(pager) else progressBar.visibility = View.GONE
        if (!renmeDor.vibrateOnWrongAnswer) return
        val vibrator = ContextCompat.getSystemService(requireContext(), Vibrator::class.java) ?: return
        // Only answers given while the card is shown: the answer it had when shown is dropped.
        scope?.launch {
            currentCard.flatMapLatest { it.base.observe(ExerciseCard.Base::isAnswerCorrect).drop(1) }
                .collect { if (it == false) vibrator.vibrate(300) }
        }
    }

    private fun bindHintsTimerAndWalkingMode(state: Exercise.ExerciseState, currentCard: Flow<ExerciseCard>) {
        val fragmentScope = scope ?: return
        val globalState: GlobalState = AppContainer.getInstance().globalState
        val zennoNoPreference: ZennoNoPreference = AppContainer.getInstance().zennoNoPreference
        val hintStatus = currentCard.flatMapLatest { card -> hintStatusOf(card, state) }.distinctUntilChanged()
        val timerState = timerStateOf(currentCard, globalState)
        // A tone when the card's time runs out.
        val timeIsUp = currentCard.flatMapLatest { it.base.observe(ExerciseCard.Base::isExpired) }
            .mapTwoLatest(HintTriggerCondition::isFalseThenTrue)
            .filterNotNull()
        fragmentScope.launch { observeHintStatus(hintStatus, this@ExerciseFragment) }
        fragmentScope.launch { observeState(timerState, this@ExerciseFragment) }
        fragmentScope.launch { observeTone(timeIsUp, this@ExerciseFragment) }
        fragmentScope.launch { observeKeyGesture(zennoNoPreference.observe(ZennoNoPreference::keyGestureMap).map { it.also { keyGestureMap = it } }, this@ExerciseFragment) }
        fragmentScope.launch { observeZennoNo(globalState.observe(GlobalState::isZennoNoEnabled), this@ExerciseFragment) }

        bindSpeaking(currentCard)
        val view = requireView()
        view.findViewById<View>(R.id.zennoNoButton).setOnClickListener { globalState.isZennoNoEnabled = !globalState.isZennoNoEnabled }
        view.findViewById<View>(R.id.hintButton).setOnClickListener { anchor ->
            val content = View.inflate(requireContext(), R.layout.popup_hints, null)
            content.findViewById<View>(R.id.maskLettersButton).setOnClickListener { store?.postEvent(QuitSheetAction.ShowHint) }
            content.findViewById<View>(R.id.getVariantsButton).setOnClickListener { store?.postEvent(QuitSheetAction.GetVariants) }
            PopupWindows.showObservedPopup(fragmentScope, anchor, content, { hintsPopupWindow = it }) { HintsPopupObserver(hintStatus, this@ExerciseFragment).observe(this) }
        }
        // The grade button opens the intervals of the deck's grades; picking one gives the card
        // that grade. Without intervals (none set for the deck) the popup says they are off.
        val intervals = intervalItemsOf(currentCard)
        view.findViewById<View>(R.id.gradeButton).setOnClickListener { anchor ->
            val content = View.inflate(requireContext(), R.layout.popup_intervals, null)
            val adapter = GradeIntervalAdapter { grade -> store?.postEvent(QuitSheetAction.ChangeGrade(grade)) }
            content.findViewById<RecyclerView>(R.id.intervalsRecycler).adapter = adapter
            intervalsAdapter = adapter
            PopupWindows.showObservedPopup(fragmentScope, anchor, content, { intervalsPopupWindow = it }) { IntervalsPopupObserver(intervals, this@ExerciseFragment).observe(this) }
        }
        view.findViewById<View>(R.id.timerButton).setOnClickListener { anchor ->
            val content = View.inflate(requireContext(), R.layout.popup_timer, null)
            content.findViewById<View>(R.id.stopTimerButton).setOnClickListener { store?.postEvent(QuitSheetAction.StopTimer) }
            PopupWindows.showObservedPopup(fragmentScope, anchor, content, { timerPopupWindow = it }) { TimerPopupObserver(timerState, this@ExerciseFragment).observe(this) }
        }
    }

    /**
     * The speak button speaks the question side in the language the deck sets for it, until the
     * card is answered, then the answer side (as the store speaks them).
     */
    private fun bindSpeaking(currentCard: Flow<ExerciseCard>) {
        val fragmentScope = scope ?: return
        val speaker = AppContainer.getInstance().speaker
        val flows = SpeakingFlows(currentCard, speaker)
        speakError = flows.speakError
        fragmentScope.launch { observeSpeakButton(flows.speakingStatus, this@ExerciseFragment) }
        fragmentScope.launch { observeSpeakProgress(speaker.state.observe(SpeakerImpl.SpeakerState::isPreparingToSpeak), this@ExerciseFragment) }
        fragmentScope.launch { observeSpeakError(speaker.getSpeakResults(), this@ExerciseFragment) }
    }

    /**
     * Learned cards take no hints; otherwise the hint builder decides from the answer, the hint
     * shown so far (all of the answer: revealed), the expired time and the selected hint region.
     */
    private fun hintStatusOf(card: ExerciseCard, state: Exercise.ExerciseState): Flow<HintStatus> =
        combine(
            card.base.observe(ExerciseCard.Base::isAnswerCorrect),
            card.base.observe(ExerciseCard.Base::hint),
            card.base.observe(ExerciseCard.Base::isExpired),
            card.base.card.observe(Card::isLearned),
            state.observe(Exercise.ExerciseState::hintSelection),
        ) { answerCorrect, hint, isExpired, isLearned, hintSelection ->
            val answer = if (card.base.isInverted) card.base.card.question else card.base.card.answer
            if (isLearned) HintStatus.Learned
            else HintStatusBuilder.resolveHintStatus(answerCorrect, hint == answer, isExpired, hint, hintSelection ?: HintSelection(0, 0))
        }

    // Played when the card's time for answer runs out.
    val toneGenerator by lazy { ToneGeneratorFactory() }

    override fun onDestroy() {
        super.onDestroy()
        if (isRemovingSafely) ExerciseSnapshot.clear()
    }
}
