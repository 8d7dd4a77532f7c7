/*
 * Displays grade rows in a RecyclerView, each showing a badge tinted by its grade and its waiting
 * interval as text, and reports the tapped grade through the click callback given at construction.
 * Callers replace the whole list through items. Every row is rebound from that list alone.
 */
package app.exercise.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.base.ItemViewHolder
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.gradeColor
import com.sydarex.temly.presentation.common.tintBackground
import com.sydarex.temly.presentation.screen.intervals.DisplayedInterval

internal class GradeIntervalAdapter(
    private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<ItemViewHolder>() {

    var items: List<IntervalItem> = emptyList()
        set(value) {
            // Assigning an equal list does nothing, so unchanged updates skip a rebind; any real
            // change redraws all rows because no diff is computed.
            if (value != field) {
                field = value
                notifyDataSetChanged()
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_grade, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]

        with(holder.itemView) {
            isSelected = item.selected

            // The listener is set again on every bind, so a recycled row reports its current grade
            // rather than the grade of an earlier position.
            setOnClickListener { onItemClick(item.grade) }

            val gradeIcon = findViewById<TextView>(R.id.gradeIcon)
            gradeIcon.tintBackground(gradeColor(item.grade))
            gradeIcon.text = item.grade.toString()

            val interval = DisplayedInterval.from(item.interval)
            findViewById<TextView>(R.id.waitingPeriodTextView).text = interval.toText(context)
        }
    }

    override fun getItemCount(): Int = items.size
}
