/*
 * Builds the player screen in onViewCreated. The pager and its progress bar are bound at once, the
 * service is started and the intervals popup is made. Then a coroutine waits for the player scope,
 * and only after that wires the click listeners and launches one collector per view-model flow,
 * each handed this fragment. The companion functions are the view changes those collectors and
 * listeners call. onStart and onStop keep PlayerScope.isActivityVisible in step with the screen's
 * visibility.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.bootstrap.AppContainer
import app.core.base.PopupWindows
import app.exercise.adapter.GradeIntervalAdapter
import app.player.di.PlayerScope
import app.player.state.PlaybackController
import app.player.state.PlayerAction
import app.ralretec.PlayingRalreTec
import app.soldatro.tabs.SessionData
import app.soldatro.tabs.SoldaTroScreenState
import app.soldatro.tabs.SoldaTroTabs
import com.sydarex.temly.domain.schedule.player.PlayerEditor
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.customview.ProgressBarForViewPager2
import com.sydarex.temly.presentation.common.gradeColor
import com.sydarex.temly.presentation.common.mainactivity.MainActivity
import com.sydarex.temly.presentation.screen.player.service.PlayerService
import kotlinx.coroutines.launch

/**
 * The autoplay screen: binds the player scope's view model to the collectors of this package and
 * posts the user's actions to the scope's PlaybackController. Playback itself runs in PlayerService,
 * which this screen starts, so it goes on with the screen closed.
 */
class PlayerFragment : BaseFragment() {

    /**
     * Set once PlayerScope is ready and null before; every handler calls it through ?., so taps
     * and grade picks made before that post nothing.
     */
    var presenter: PlaybackController? = null

    /**
     * Created on the first retrySpeaking call and reused for every later one.
     */
    var speakErrorPopup: PopupWindow? = null

    var intervalsPopup: PopupWindow? = null

    /**
     * Kept so collectIntervalsPopup can fill the popup's list after createIntervalsPopup has made
     * it.
     */
    internal var intervalsAdapter: GradeIntervalAdapter? = null

    /**
     * A single toast is reused, so a new message replaces the shown text instead of stacking
     * toasts. It is lazy because requireContext needs the fragment to be attached.
     */
    val toast: Toast by lazy { Toast.makeText(requireContext(), "", Toast.LENGTH_SHORT) }

    companion object {
        fun showGrade(fragment: PlayerFragment, grade: Int) {
            val gradeButton = fragment.requireView().findViewById<TextView>(R.id.gradeButton)
            // Tints the grade button with the colour that gradeColor gives for this grade.
            gradeButton.backgroundTintList = ContextCompat.getColorStateList(fragment.requireContext(), gradeColor(grade))
        }

        // While playing, the status bar makes room for the cards.
        fun hideBars(fragment: PlayerFragment) {
            (fragment.activity as? MainActivity)?.windowModeController?.setFullscreen(true)
        }

        fun applyState(fragment: PlayerFragment, state: PlaybackController.State) {
            when (state) {
                PlaybackController.State.CannotGetAudioFocus -> {
                    // setText changes the message of the reused toast before it is shown again.
                    fragment.toast.setText(R.string.error_message_cannot_get_audio_focus)
                    fragment.toast.show()
                }
            }
        }

        // Shows why the cards cannot be spoken; collectSpeakErrorPopup keeps the text current.
        fun retrySpeaking(fragment: PlayerFragment) {
            val anchor = fragment.requireView().findViewById<ImageButton>(R.id.speakButton)
            // The last argument makes the popup focusable, so the back key closes it.
            val popup = fragment.speakErrorPopup ?: PopupWindow(
                View.inflate(fragment.requireContext(), R.layout.popup_speak_error, null),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            ).also { fragment.speakErrorPopup = it }
            popup.showAsDropDown(anchor)
        }

        // Made with the view, so collectIntervalsPopup fills it from the first intervals on; picking a
        // grade gives the shown card that grade.
        fun createIntervalsPopup(fragment: PlayerFragment) {
            val content = View.inflate(fragment.requireContext(), R.layout.popup_intervals, null)
            // A picked grade is posted as Rate through the presenter, and then the popup closes.
            val adapter = GradeIntervalAdapter { grade ->
                fragment.presenter?.postEvent(PlayerAction.Rate(grade))
                fragment.intervalsPopup?.dismiss()
            }
            content.findViewById<RecyclerView>(R.id.intervalsRecycler).adapter = adapter
            fragment.intervalsAdapter = adapter
            // The gradeButton listener set in onViewCreated shows this window above the button, at
            // Gravity.TOP.
            fragment.intervalsPopup = PopupWindows.createDarkPopup(content)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager = view.findViewById<ViewPager2>(R.id.playerViewPager)
        viewPager.adapter = PlayingCardAdapter()
        view.findViewById<ProgressBarForViewPager2>(R.id.progressBarForViewPager2).bindViewPager(viewPager)
        // Runs on every view creation; startService on an already running service only delivers
        // another start command to it.
        requireContext().startService(Intent(requireContext(), PlayerService::class.java))
        // Made before the scope is awaited, so intervalsPopup already exists when the gradeButton
        // listener force-unwraps it.
        createIntervalsPopup(this)
        scope!!.launch {
            // On a null scope the coroutine ends, and the screen stays without listeners or
            // collectors.
            val playerScope = PlayerScope.awaitScope() ?: return@launch
            val viewModel = playerScope.viewModel
            presenter = playerScope.playbackController
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Positions equal to viewModel.currentPosition post nothing, so a page change
                    // that matches the model does not send a Seek back.
                    if (position != viewModel.currentPosition) presenter?.postEvent(PlayerAction.Seek(position))
                }
            })
            view.findViewById<View>(R.id.lapsIcon).setOnClickListener { presenter?.postEvent(PlayerAction.Lock) }
            view.findViewById<View>(R.id.gradeButton).setOnClickListener { PopupWindows.showPopup(intervalsPopup!!, it, Gravity.TOP) }
            // The shown card in the cards editor, as the player's current card; its deck's settings
            // alone in the deck editor.
            val navigator = AppContainer.getInstance().navigator
            view.findViewById<View>(R.id.editCardButton).setOnClickListener {
                // Read at click time rather than at setup, so it takes the card at the model's
                // position at that moment.
                val item = playerScope.playerState.items[viewModel.currentPosition]
                navigator.openRalreTec { PlayingRalreTec.create(item.card, item.deck, null, playerScope.playbackEngine) }
            }
            view.findViewById<View>(R.id.editDeckSettingsButton).setOnClickListener {
                val deck = playerScope.playerState.items[viewModel.currentPosition].deck
                navigator.openScreen { SessionData.create(SoldaTroScreenState(deck, SoldaTroTabs.OnlyDeckSettings)) }
            }
            // Each collector is a child of this coroutine, so cancelling the outer coroutine stops
            // them all, while a flow that completes leaves the others running.
            launch { collectCards(viewModel.sentences, this@PlayerFragment, viewModel) }
            launch { collectFinishedState(viewModel.hasCards, this@PlayerFragment) }
            launch { collectText(viewModel.progressText, view.findViewById(R.id.positionTextView)) }
            launch { collectGrade(viewModel.grade, this@PlayerFragment) }
            launch { observeLearnedButton(viewModel.isLearned, this@PlayerFragment) }
            launch { collectPlayButton(viewModel.isPlaying, this@PlayerFragment) }
            launch { collectLaps(viewModel.message, this@PlayerFragment) }
            launch { observeSpeakingStatus(viewModel.speakingStatus, this@PlayerFragment) }
            launch { observeSpeakProgress(viewModel.isPreparingToSpeak, this@PlayerFragment) }
            launch { observePlayingFinished(viewModel.isCompleted, this@PlayerFragment) }
            launch { observeSpeakerResult(viewModel.speakResults, this@PlayerFragment) }
            // This collector and the next one also get this coroutine scope as their first
            // argument.
            launch { collectSpeakErrorPopup(this, viewModel.speakerState, this@PlayerFragment) }
            launch { collectIntervalsPopup(this, viewModel.intervalItems, this@PlayerFragment) }
            launch { observePlayerState(playerScope.playbackController.commands, this@PlayerFragment) }
            // The page follows playback; CardsCollector sets it only when the card list changes.
            launch {
                // Emits the player state's currentPosition. The page moves without animation and
                // only when it differs, and the resulting onPageSelected then checks it against
                // viewModel.currentPosition before posting any Seek.
                playerScope.playerState.observe(PlayerEditor.ExerciseQuestionState::currentPosition)
                    .collect { if (viewPager.currentItem != it) viewPager.setCurrentItem(it, false) }
            }
        }
    }

    override fun onDestroyView() {
        // Removing the adapter cancels its page collectors, which would keep this view alive.
        requireView().findViewById<ViewPager2>(R.id.playerViewPager).adapter = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // True from onStart until onStop, that is, while this screen is visible.
        PlayerScope.isActivityVisible = true
    }

    override fun onStop() {
        super.onStop()
        PlayerScope.isActivityVisible = false
    }
}
