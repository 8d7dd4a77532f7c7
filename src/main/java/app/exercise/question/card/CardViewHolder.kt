/*
 * Abstract RecyclerView view holder that subclasses extend to bind one exercise card type T into
 * itemView.
 */
package app.exercise.question.card

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.quiz.hint.ExerciseCard as Card

abstract class CardViewHolder<T : Card>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(card: T)
}
