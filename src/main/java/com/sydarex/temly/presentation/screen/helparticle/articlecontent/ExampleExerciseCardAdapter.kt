/*
 * Shows the example exercise's cards in a list whose items are replaced whole by submitList. Each
 * bound row sends its two buttons' answers to exercise.onAnswer and starts a coroutine in the
 * given scope that follows the card's isAnswerCorrect, showing the answer and marking the chosen
 * button. A row's coroutine is cancelled before the row is bound again and when it is recycled, so
 * a reused row never takes updates from its old card.
 */
package com.sydarex.temly.presentation.screen.helparticle.articlecontent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sydarex.temly.R
import com.sydarex.temly.presentation.screen.helparticle.articlecontent.ExampleExerciseToDemonstrateCardsRetesting.ExerciseCardItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * The cards of the article's example exercise, a retest copy marked as such. Answers go to the
 * exercise; each card shows its answer once answered.
 */
class ExampleExerciseCardAdapter(
    private val scope: CoroutineScope,
    private val exercise: ExampleExerciseToDemonstrateCardsRetesting,
) : RecyclerView.Adapter<ExampleExerciseCardAdapter.ViewHolder>() {

    /**
     * Empty until submitList is called, so the list shows no rows before then.
     */
    private var items: List<ExerciseCardItem> = emptyList()

    fun submitList(list: List<ExerciseCardItem>) {
        items = list
        // Every row is redrawn on each new list.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_example_exercise_card, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

    override fun onViewRecycled(holder: ViewHolder) = holder.unbind()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val label: TextView = itemView.findViewById(R.id.cardLabelTextView)
        private val question: TextView = itemView.findViewById(R.id.questionTextView)
        private val answer: TextView = itemView.findViewById(R.id.answerTextView)
        private val rememberButton: Button = itemView.findViewById(R.id.rememberButton)
        private val notRememberButton: Button = itemView.findViewById(R.id.notRememberButton)
        // The row's running collector; null while nothing is bound.
        private var job: Job? = null

        fun unbind() {
            job?.cancel()
            job = null
        }

        fun bind(card: ExerciseCardItem) {
            // Without this, a rebound row would keep its old card's collector writing into the
            // same views.
            unbind()
            // The label shows only on retest copies.
            label.visibility = if (card.isRetest) View.VISIBLE else View.GONE
            question.text = card.gradeState.question
            answer.text = card.gradeState.answer
            rememberButton.setOnClickListener { exercise.onAnswer(card, true) }
            notRememberButton.setOnClickListener { exercise.onAnswer(card, false) }
            job = scope.launch {
                // For example, null hides the answer and leaves both buttons unmarked, while false
                // shows the answer and marks only notRememberButton.
                card.flowOf(ExerciseCardItem::isAnswerCorrect).collect { isAnswerCorrect ->
                    answer.visibility = if (isAnswerCorrect != null) View.VISIBLE else View.GONE
                    rememberButton.isActivated = isAnswerCorrect == true
                    notRememberButton.isActivated = isAnswerCorrect == false
                }
            }
        }
    }
}
