/*
 * Shows every HelpArticle constant as a fixed list row with its icon and title, and hands the
 * tapped article to the callback given by the owner. Item count and positions both come from
 * HelpArticle.values(), so position N always binds the constant whose ordinal is N.
 */
package app.help.screen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.base.ItemViewHolder
import com.sydarex.temly.R
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle

class HelpArticleAdapter(private val onItemClicked: (HelpArticle) -> Unit) :
    RecyclerView.Adapter<ItemViewHolder>() {

    override fun getItemCount() = HelpArticle.values().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_help_article_help_screen, parent, false)
        )

    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        // Indexing values() by position matches getItemCount, so the index stays in range.
        val helpArticle = HelpArticle.values()[position]

        viewHolder.itemView.apply {
            findViewById<ImageView>(R.id.helpArticleIcon)
                .setImageResource(helpArticle.iconRes)
            findViewById<TextView>(R.id.helpArticleTextView)
                .setText(helpArticle.titleRes)
            // The listener is set on every bind, which replaces the one left from the row's
            // previous article when the holder is recycled.
            findViewById<LinearLayout>(R.id.helpArticleButton)
                .setOnClickListener { onArticleClicked(helpArticle, it) }
        }
    }

    private fun onArticleClicked(helpArticle: HelpArticle, view: View) {
        onItemClicked(helpArticle)
    }
}
