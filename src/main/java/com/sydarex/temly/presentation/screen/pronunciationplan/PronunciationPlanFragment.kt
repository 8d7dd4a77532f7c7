/*
 * Shows the pronunciation plan as a list of events and sends list, add, tip and back taps to the
 * presenter, with a play/pause button for an example player. The DI scope starts building in init
 * and is awaited in onViewCreated. Until it arrives, presenter is null, so every listener that
 * posts through presenter?. does nothing. If awaitScope returns null, the screen stays that way.
 * The view model feeds the list and the tip, and the player state feeds the button label.
 */
package com.sydarex.temly.presentation.screen.pronunciationplan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.cards.PlaybackEvent
import app.presentation.pronunciationplan.PronunciationEventItem
import app.presentation.pronunciationplan.PronunciationPlanEvent
import app.presentation.pronunciationplan.PronunciationPlanPresenter
import app.presentation.pronunciationplan.PronunciationPlanScope
import app.shared.core.presentation.event.player.PlayerEvent
import com.sydarex.temly.R
import com.sydarex.temly.domain.schedule.player.PlayerEditor
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.screen.exampleplayer.ExamplePlayerController
import com.sydarex.temly.presentation.screen.soldatro.decksettings.showTip
import kotlinx.coroutines.launch

class PronunciationPlanFragment : BaseFragment() {
    init {
        // Starts building the scope before any view exists; onViewCreated picks it up with
        // awaitScope.
        PronunciationPlanScope.initializeAsync()
    }

    /**
     * Set once the scope is ready; taps made before then are dropped.
     */
    private var presenter: PronunciationPlanPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_pronunciation_plan, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.backButton).setOnClickListener { requireActivity().onBackPressed() }
        view.findViewById<View>(R.id.addEventButton).setOnClickListener { presenter?.postEvent(PronunciationPlanEvent.AddClicked) }
        // Row taps come back as PronunciationPlanEvent and go to the same presenter; the adapter
        // never changes the list itself.
        val adapter = EventAdapter { presenter?.postEvent(it) }
        view.findViewById<RecyclerView>(R.id.pronunciationEventsRecyclerView).adapter = adapter
        scope!!.launch {
            val diScope = PronunciationPlanScope.awaitScope() ?: return@launch
            presenter = diScope.presenter
            diScope.viewModel.tip.observe { view.showTip(it) { presenter?.postEvent(PronunciationPlanEvent.TipClosed) } }
            diScope.viewModel.items.observe(adapter::submitList)
            val playButton = view.findViewById<Button>(R.id.examplePlayButton)
            playButton.setOnClickListener {
                // The choice reads isPlaying at tap time, so the button posts Pause while playing
                // and Play otherwise, whatever its label shows.
                diScope.examplePlayer.postEvent(if (diScope.examplePlayerEditor.state.isPlaying) PlayerEvent.Pause else PlayerEvent.Play)
            }
            // The label follows only the isPlaying part of the state: the pause text while
            // playing, the resume text otherwise.
            diScope.examplePlayerEditor.state.observe(PlayerEditor.ExerciseQuestionState::isPlaying).observe { isPlaying ->
                playButton.setText(if (isPlaying) R.string.description_pause_button else R.string.description_resume_button)
            }
            // Play refused audio focus: the example player did not start.
            diScope.examplePlayer.commands.observe { command ->
                if (command == ExamplePlayerController.PlaybackState.Stopped) {
                    Toast.makeText(requireContext(), R.string.error_message_cannot_get_audio_focus, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without isRemovingSafely the scope is kept after this instance is destroyed.
        if (isRemovingSafely) PronunciationPlanScope.clear()
    }

    private class EventAdapter(
        private val post: (PronunciationPlanEvent) -> Unit,
    ) : ListAdapter<PronunciationEventItem, RecyclerView.ViewHolder>(Diff) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_pronunciation_event, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position)
            val context = holder.itemView.context
            holder.itemView.findViewById<TextView>(R.id.eventTextView).text = when (val event = item.event) {
                PlaybackEvent.Silence -> context.getString(R.string.pronunciation_event_speak_question)
                PlaybackEvent.Marker -> context.getString(R.string.pronunciation_event_speak_answer)
                is PlaybackEvent.Delay -> context.getString(R.string.pronunciation_event_delay, event.timeSpan.seconds.toInt())
            }
            // bindingAdapterPosition is read when the tap happens, not at bind time, so it gives
            // the row's current place; it is NO_POSITION (-1) if the row no longer has one.
            holder.itemView.setOnClickListener { post(PronunciationPlanEvent.EventClicked(holder.bindingAdapterPosition)) }
            holder.itemView.findViewById<View>(R.id.removeEventButton).apply {
                // Only items with hasDuplicate show the remove button; INVISIBLE keeps its space,
                // so rows keep the same layout.
                visibility = if (item.hasDuplicate) View.VISIBLE else View.INVISIBLE
                setOnClickListener { post(PronunciationPlanEvent.RemoveClicked(holder.bindingAdapterPosition)) }
            }
        }

        private object Diff : DiffUtil.ItemCallback<PronunciationEventItem>() {
            /**
             * No pair is ever the same item, so DiffUtil treats each row of a new list as removed
             * and inserted, and every submission rebinds all rows.
             */
            override fun areItemsTheSame(oldItem: PronunciationEventItem, newItem: PronunciationEventItem) = false
            override fun areContentsTheSame(oldItem: PronunciationEventItem, newItem: PronunciationEventItem) = oldItem == newItem
        }
    }
}
