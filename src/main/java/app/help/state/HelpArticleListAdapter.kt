/*
 * Renders a submitted list of article items as drawer rows, marks the selected one and reports
 * title taps to the owner's callback. DiffUtil decides the updates: rows are matched by article
 * and rebound when any field, such as the selection flag, differs.
 */
package app.help.state

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.core.base.ItemViewHolder
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.getStatusBarHeight
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle

class HelpArticleListAdapter(private val onItemSelected: (HelpArticle) -> Unit) :
    ListAdapter<HelpArticleItem, ItemViewHolder>(HelpArticleDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_help_article_drawer, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        val helpArticleItem = getItem(position)
        viewHolder.itemView.apply {
            val titleTextView = findViewById<TextView>(R.id.helpArticleTitleTextView)!!
            titleTextView.setText(helpArticleItem.helpArticle.titleRes)
            isSelected = helpArticleItem.isArticleSelected
            titleTextView.setOnClickListener { onItemClick(helpArticleItem, it) }
            layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Only the first enum constant gets a top margin equal to the status bar height;
                // every other row resets it to 0 because recycled views may carry the first row's
                // margin.
                if (helpArticleItem.helpArticle.ordinal == 0) {
                    topMargin = getStatusBarHeight(context)
                } else {
                    topMargin = 0
                }
            }
        }
    }

    private fun onItemClick(item: HelpArticleItem, view: View) {
        onItemSelected(item.helpArticle)
    }

    class HelpArticleDiffCallback : DiffUtil.ItemCallback<HelpArticleItem>() {

        override fun areItemsTheSame(oldItem: HelpArticleItem, newItem: HelpArticleItem) =
            oldItem.helpArticle == newItem.helpArticle

        override fun areContentsTheSame(oldItem: HelpArticleItem, newItem: HelpArticleItem) =
            oldItem == newItem
    }
}
