/*
 * Shows import formats as clickable text rows and passes the clicked format to a callback. Setting
 * formats redraws the whole list, and each row shows the format name, quoted when the format is
 * not predefined.
 */
package app.cards.export

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cards.importer.ImportFormat
import app.core.base.ItemViewHolder
import com.sydarex.temly.R

class FileFormatAdapter(
    private val onItemClicked: (ImportFormat) -> Unit
) : RecyclerView.Adapter<ItemViewHolder>() {

    var formats = listOf<ImportFormat>()
        set(value) {
            field = value
            // Redraws every row, since no per-item change is tracked.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.item_dsv_file_format_for_export, parent, false)
            .run { ItemViewHolder(this) }
    }

    override fun getItemCount() = formats.size

    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        val fileFormat = formats[position]
        viewHolder.itemView.run {
            (this as TextView).text = if (fileFormat.isPredefined) {
                fileFormat.name
            } else {
                "'${fileFormat.name}'"
            }
            // The listener is reset on each bind so a recycled row reports its current format.
            setOnClickListener { onItemClicked(fileFormat) }
        }
    }
}
