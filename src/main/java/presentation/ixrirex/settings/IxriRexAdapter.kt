/*
 * Shows a list of cards, each row with a question and an answer text view, and keeps the
 * alignment, text size and IxriRex styling for both in adapter fields. Each setter stores its
 * value and writes it straight onto every row view inflated so far through itemViews, so no rebind
 * is needed. New rows get the stored values from applyStyles, which is posted after inflation.
 * onBindViewHolder only sets the texts, so styling and content travel separate paths.
 */
package presentation.ixrirex.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cards.Card
import app.core.base.ItemViewHolder
import app.deck.ixrirex.IxriRex as CardAppearance
import app.client.core.presentation.screen.cardappearance.SelectableTextBinder
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.customview.TextViewWithObservableSelection
import com.sydarex.temly.presentation.screen.ixrirex.CardTextAlignment

internal class IxriRexAdapter : RecyclerView.Adapter<ItemViewHolder>() {

    init {
        // With PREVENT_WHEN_EMPTY, a restored scroll position is held back until the adapter has
        // items, that is, until setCards supplies a non-empty list.
        stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    private var questionAlignment: CardTextAlignment = CardAppearance.defaultQuestionTextAlignment
    /**
     * These sizes apply until a setter is called, and they reach the views as scaled pixels
     * through the float textSize setter.
     */
    private var questionTextSize: Int = 19

    private var answerAlignment: CardTextAlignment = CardAppearance.defaultAnswerTextAlignment
    private var answerTextSize: Int = 17

    private var ixriRex: CardAppearance? = null

    private var cards: List<Card> = emptyList()

    fun getCards(): List<Card> =
        cards

    fun setCards(value: List<Card>) {
        cards = value
        // Every row is redrawn, because the whole list is replaced without comparing it to the old
        // one.
        notifyDataSetChanged()
    }

    fun getQuestionAlignment(): CardTextAlignment =
        questionAlignment

    fun setQuestionAlignment(value: CardTextAlignment) {
        questionAlignment = value
        // Only views inflated so far are changed here; views created later read questionAlignment
        // in applyStyles.
        itemViews.forEach { view ->
            view.findViewById<TextViewWithObservableSelection>(R.id.questionTextView)
                .gravity = value.gravity
        }
    }

    fun getQuestionTextSize(): Int =
        questionTextSize

    fun setQuestionTextSize(value: Int) {
        questionTextSize = value
        itemViews.forEach { view ->
            view.findViewById<TextViewWithObservableSelection>(R.id.questionTextView)
                .textSize =
                value.toFloat()
        }
    }

    fun getAnswerAlignment(): CardTextAlignment =
        answerAlignment

    fun setAnswerAlignment(value: CardTextAlignment) {
        answerAlignment = value
        itemViews.forEach { view ->
            view.findViewById<TextViewWithObservableSelection>(R.id.answerTextView)
                .gravity = value.gravity
        }
    }

    fun getAnswerTextSize(): Int =
        answerTextSize

    fun setAnswerTextSize(value: Int) {
        answerTextSize = value
        itemViews.forEach { view ->
            view.findViewById<TextViewWithObservableSelection>(R.id.answerTextView)
                .textSize =
                value.toFloat()
        }
    }

    fun getIxriRex(): CardAppearance? =
        ixriRex

    fun setIxriRex(value: CardAppearance?) {
        ixriRex = value
        // A null value is only stored: rows that were already styled keep their last IxriRex
        // styling, and new rows skip that step in applyStyles.
        if (value == null) return
        itemViews.forEach { view ->
            SelectableTextBinder.applyIxriRex(
                view.findViewById(R.id.questionTextView),
                value
            )
            SelectableTextBinder.applyIxriRex(
                view.findViewById(R.id.answerTextView),
                value
            )
        }
    }

    // Every inflated item view, so that setting changes are applied to them immediately.
    private val itemViews: MutableList<View> = ArrayList()

    /**
     * Reads the fields when it runs, not when the view is created, so a value set between
     * inflation and the posted call is still used.
     */
    private fun View.applyStyles() {
        findViewById<TextViewWithObservableSelection>(R.id.questionTextView).gravity =
            questionAlignment.gravity
        findViewById<TextViewWithObservableSelection>(R.id.questionTextView).textSize =
            questionTextSize.toFloat()

        findViewById<TextViewWithObservableSelection>(R.id.answerTextView).gravity =
            answerAlignment.gravity
        findViewById<TextViewWithObservableSelection>(R.id.answerTextView).textSize =
            answerTextSize.toFloat()

        ixriRex?.let { ixriRex ->
            SelectableTextBinder.applyIxriRex(
                findViewById(R.id.questionTextView),
                ixriRex
            )
            SelectableTextBinder.applyIxriRex(
                findViewById(R.id.answerTextView),
                ixriRex
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_card_in_card_appearance_settings,
            parent,
            false
        ).run {
            // From here on, each setter reaches this view, whichever position it is later bound
            // to.
            itemViews.add(this)
            // applyStyles runs later from the parent's message queue and uses the field values
            // current at that moment.
            parent.post { applyStyles() }
            ItemViewHolder(this)
        }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // position must lie within cards, and cards only changes through setCards, which notifies
        // the adapter.
        val card = cards[position]
        holder.itemView.apply {
            findViewById<TextViewWithObservableSelection>(R.id.questionTextView).text =
                card.question
            findViewById<TextViewWithObservableSelection>(R.id.answerTextView).text =
                card.answer
        }
    }

    override fun getItemCount(): Int = cards.size
}
