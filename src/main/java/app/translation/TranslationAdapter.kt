/*
 * Shows one row for each Translation enum entry, in declaration order, with its flag, language
 * name, progress and a translators line whose names may be links. Each holder is inflated once
 * with link taps enabled. Each bind looks up the row's text views and fills them from the entry at
 * that position.
 */
package app.translation

import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.base.ItemViewHolder
import com.sydarex.temly.R
import com.sydarex.temly.presentation.screen.about.Translation

class TranslationAdapter : RecyclerView.Adapter<ItemViewHolder>() {


    override fun getItemCount(): Int {
        return Translation.values().size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.item_app_translation, parent, false)
        // This is set once per inflated row rather than on each bind; without it the anchors would
        // still render but would not open on tap.
        v.findViewById<TextView>(R.id.translatorsTextView).movementMethod =
            LinkMovementMethod.getInstance()
        return ItemViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {

        // The position indexes values() in the same order that getItemCount counts them.
        val item = Translation.values()[position]

        with(viewHolder.itemView) {
            findViewById<TextView>(R.id.flagTextView).setText(item.flagEmoji)
            findViewById<TextView>(R.id.languageNameTextView).setText(item.languageNameRes)
            findViewById<TextView>(R.id.translationProgressTextView).setText(item.progress)
            findViewById<TextView>(R.id.translatorsTextView).text =
                buildTranslatorsHtml(item.translators)
        }
    }

    /**
     * For example, X with link Y and Z with no link join with the default ", " separator into an
     * anchor for X followed by plain Z.
     */
    private fun buildTranslatorsHtml(list: List<Translator>): Spanned {
        val translatorsText = list
            .joinToString {
                val name = it.name
                when (it.link) {
                    null -> name
                    else -> "<a href=\"" + it.link + "\">$name</a>"
                }
            }
        return HtmlCompat.fromHtml(translatorsText, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
