/*
 * Binds a list of DeckSettingsItem to three row layouts, using each layout resource id as the view
 * type, and turns every tap into a TipRating event posted to the IntervalsPresenter. The header's
 * switch posts Easy, an interval row posts Rated with its grade, and the footer's add and remove
 * buttons post Again and Hard. Closing the header's tip posts None. DiffCallback decides which
 * rows count as the same and which must be rebound.
 */
package app.intervals.di

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.sydarex.temly.R
import com.sydarex.temly.presentation.screen.intervals.DisplayedInterval
import com.sydarex.temly.presentation.screen.soldatro.decksettings.showTip

/**
 * The intervals list: the on/off header, one row per grade's interval, and the footer with the
 * buttons that add and remove an interval. Taps go to the presenter.
 */
class IntervalsController(
    private val presenter: IntervalsPresenter,
) : ListAdapter<DeckSettingsItem, IntervalsController.ItemViewHolder>(DiffCallback) {

    /**
     * A plain holder; each bind looks its child views up again with findViewById.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The layout id doubles as the view type, so onCreateViewHolder can inflate it directly; the
     * when has no else, so these three cases must cover every DeckSettingsItem.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is DeckSettingsItem.Header -> R.layout.item_intervals_header
        is DeckSettingsItem.IntervalWrapper -> R.layout.item_interval
        is DeckSettingsItem.Footer -> R.layout.item_intervals_footer
    }

    /**
     * attachToRoot is false because the RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val view = holder.itemView
        when (val item = getItem(position)) {
            is DeckSettingsItem.Header -> view.findViewById<SwitchCompat>(R.id.intervalsSwitch).apply {
                // The old listener is removed first, so setting isChecked on a rebound row does
                // not post an event as if the user had flipped it.
                setOnCheckedChangeListener(null)
                isChecked = item.areIntervalsOn
                // Any flip posts Easy and the checked value is ignored; the presenter switches by
                // whether a scheme exists.
                setOnCheckedChangeListener { _, _ -> presenter.postEvent(TipRating.Easy) }
                // Dismissing the tip posts None, which sets the tip in the presenter's state to
                // null.
                view.showTip(item.tip) { presenter.postEvent(TipRating.None) }
            }
            is DeckSettingsItem.IntervalWrapper -> {
                view.findViewById<TextView>(R.id.gradeTextView).text = item.interval.grade.toString()
                // The stored value is turned into a DisplayedInterval and rendered with the view's
                // context.
                view.findViewById<TextView>(R.id.intervalTextView).text =
                    DisplayedInterval.from(item.interval.value).toText(view.context)
                // Tapping the row asks the presenter to open the modify dialog for this grade.
                view.setOnClickListener { presenter.postEvent(TipRating.Rated(item.interval.grade)) }
            }
            is DeckSettingsItem.Footer -> {
                view.findViewById<TextView>(R.id.excellentGradeTextView).text = item.excellentGrade.toString()
                // Add posts Again and remove posts Hard.
                view.findViewById<View>(R.id.addIntervalButton).setOnClickListener { presenter.postEvent(TipRating.Again) }
                view.findViewById<View>(R.id.removeIntervalButton).setOnClickListener { presenter.postEvent(TipRating.Hard) }
            }
        }
    }

    /**
     * Rows count as the same item when they share a class and, for interval rows, a grade; so with
     * grades 1, 2 and 3 shown, removing the last interval removes only the row of grade 3.
     */
    private object DiffCallback : DiffUtil.ItemCallback<DeckSettingsItem>() {
        /**
         * The cast follows the class check, so both items are interval rows when it runs.
         */
        override fun areItemsTheSame(oldItem: DeckSettingsItem, newItem: DeckSettingsItem) =
            oldItem::class == newItem::class &&
                (oldItem !is DeckSettingsItem.IntervalWrapper ||
                    oldItem.interval.grade == (newItem as DeckSettingsItem.IntervalWrapper).interval.grade)

        // Interval rows hold the live records, so their content is compared by value.
        override fun areContentsTheSame(oldItem: DeckSettingsItem, newItem: DeckSettingsItem) =
            if (oldItem is DeckSettingsItem.IntervalWrapper && newItem is DeckSettingsItem.IntervalWrapper) false
            else oldItem == newItem
    }
}
