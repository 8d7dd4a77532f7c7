/*
 * Shows the player's cards as pages, and updateCards swaps the whole list and redraws every page.
 * Each bind creates a PlayingCardViewModel for that card and starts a job in the adapter's own
 * main-thread scope. The job has two collectors: one writes the question and answer text, the
 * other shows or hides the question. A holder keeps only its latest job, and all jobs end when the
 * adapter is detached from its RecyclerView.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cards.state.CardState
import com.sydarex.temly.R
import com.sydarex.temly.domain.schedule.player.PlayerItem
import com.sydarex.temly.presentation.screen.player.view.playingcard.PlayingCardViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The player's pages, one card each: the question, and the answer once the player has reached it.
 */
class PlayingCardAdapter : RecyclerView.Adapter<PlayingCardAdapter.PageViewHolder>() {

    private var cards: List<PlayerItem> = emptyList()

    /**
     * SupervisorJob keeps a failing page collector from cancelling the other pages; Main.immediate
     * lets the collectors write to views directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    fun updateCards(cards: List<PlayerItem>) {
        this.cards = cards
        // Every page is rebound, as no diff is computed.
        notifyDataSetChanged()
    }

    class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Job of the binding that currently writes into this holder's views.
         */
        var binding: Job? = null
        val questionTextView: TextView = view.findViewById(R.id.questionTextView)
        val answerTextView: TextView = view.findViewById(R.id.answerTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PageViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_playing_card, parent, false)
    )

    override fun getItemCount() = cards.size

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val viewModel = PlayingCardViewModel(cards[position])
        // Cancelled first, because otherwise a recycled holder would keep receiving the previous
        // card's text alongside the new one.
        holder.binding?.cancel()
        holder.binding = scope.launch {
            launch {
                viewModel.contentState.collect { state ->
                    when (state) {
                        is CardState.UnansweredCard -> {
                            holder.questionTextView.text = state.question
                            // The answer stays blank until the card's state becomes AnsweredCard.
                            holder.answerTextView.text = ""
                        }
                        is CardState.AnsweredCard -> {
                            holder.questionTextView.text = state.question
                            holder.answerTextView.text = state.answer
                        }
                    }
                }
            }
            launch {
                viewModel.questionDisplayedState.collect {
                    // INVISIBLE rather than GONE, so the hidden question keeps its space in the
                    // layout.
                    holder.questionTextView.visibility = if (it) View.VISIBLE else View.INVISIBLE
                }
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Once cancelled, this scope starts no new work, so this adapter can no longer bind pages;
        // PlayerFragment removes it in onDestroyView.
        scope.cancel()
    }
}
