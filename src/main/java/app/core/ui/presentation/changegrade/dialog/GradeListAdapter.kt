/*
 * Binds each grade item to a row that shows the grade on its grade colour and its waiting period,
 * and passes the grade of a tapped row to onClick.
 */
package app.core.ui.presentation.changegrade.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.changegrade.dialog.GradeItem
import app.core.base.ItemViewHolder
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.gradeColor
import com.sydarex.temly.presentation.common.tintBackground
import soldatro.presets.IntervalFormat

/**
 * The grades to choose from, each with its waiting period; a tap passes the grade on.
 */
class GradeListAdapter(
    private val items: List<GradeItem>,
    private val onClick: (grade: Int) -> Unit,
) : RecyclerView.Adapter<ItemViewHolder>() {

    /**
     * The row is inflated without attaching, since RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_change_grade, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        val item = items[position]
        val view = viewHolder.itemView
        view.findViewById<TextView>(R.id.gradeTextView).apply {
            text = item.grade.toString()
            tintBackground(gradeColor(item.grade))
        }
        // A null waiting period shows the no-waiting-period text instead of a formatted span.
        view.findViewById<TextView>(R.id.gradeWaitingPeriodTextView).text =
            item.waitingPeriod?.let { IntervalFormat.formatSpan(it, view.context) }
                ?: view.context.getString(R.string.change_grade_no_waiting_period)
        // The listener is reset on every bind, so a recycled row reports the grade of the item it
        // now shows.
        view.setOnClickListener { onClick(item.grade) }
    }
}
