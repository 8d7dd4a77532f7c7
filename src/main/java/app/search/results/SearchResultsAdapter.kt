/*
 * Renders search results as card rows showing question and answer with the search text
 * highlighted, a grade badge tinted by grade, and a check mark plus selected state for chosen
 * cards. Clicks and long clicks pass only the card id to the callbacks, leaving selection handling
 * to the caller, which then supplies a new cards list; each assignment redraws all rows.
 */
package app.search.results

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.base.ItemViewHolder
import androidx.core.content.ContextCompat
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.gradeColor
import com.sydarex.temly.presentation.common.highlightSearch
import kotlinx.android.synthetic.main.item_card_overview.view.*

class SearchResultsAdapter(
    private val onCardClicked: (Long) -> Unit,
    private val onCardLongClicked: (Long) -> Unit
) : RecyclerView.Adapter<ItemViewHolder>() {

    var cards: List<SelectableSearchCard> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        // Keeps the RecyclerView from restoring its scroll position until the adapter has items,
        // so a restore made while results are still empty is not lost.
        setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.item_card_overview, parent, false)
            .run { ItemViewHolder(this) }
    }

    override fun getItemCount() = cards.size

    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        // Destructuring follows SelectableSearchCard's constructor order, so reordering its
        // properties silently swaps these values.
        val (cardId, question, answer, isLearned, grade, searchText, isSelected) = cards[position]
        viewHolder.itemView.run {

            questionTextView.text = question.highlightSearch(searchText, context)
            // Learned cards are shown disabled.
            questionTextView.isEnabled = !isLearned

            answerTextView.text = answer.highlightSearch(searchText, context)
            answerTextView.isEnabled = !isLearned

            val gradeColor = gradeColor(grade)
            gradeIcon.backgroundTintList = ContextCompat.getColorStateList(context, gradeColor)
            gradeIcon.text = grade.toString()

            // GONE rather than INVISIBLE, so unselected rows reserve no space for the icon.
            checkIcon.visibility = if (isSelected) View.VISIBLE else View.GONE

            cardView.isSelected = isSelected
            cardView.setOnClickListener { onCardClicked(cardId) }
            cardView.setOnLongClickListener {
                onCardLongClicked(cardId)
                // Returning true consumes the long press so a normal click does not also fire.
                true
            }
        }
    }
}
