/*
 * Keeps the header container at one input row beyond each emitted count, dropping rows from the
 * end or appending inflated ones. Appended rows send column-name edits for their index and start
 * enabled only when the model's format is invalid; rows already present are left as they are.
 */
package com.sydarex.temly.presentation.screen.belterex

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.view.children
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.addTextChangeListener
import com.sydarex.temly.presentation.common.dpToPxInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class HeaderRowsCollector (
    private val scope: CoroutineScope,
    private val fragment: BelteRexFragment,
    private val model: BelteRexViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (!scope.isActive) return
        // For example, an emitted 0 yields a single row.
        val rows = value + 1
        val container = fragment.requireView().findViewById<LinearLayout>(R.id.headerContainer)
        // Trimming only the tail leaves every surviving row's captured position correct.
        while (container.childCount > rows) container.removeViewAt(container.childCount - 1)
        while (container.childCount < rows) {
            val entry = View.inflate(fragment.context, R.layout.dsv_list_input, null) as EditText
            val position = container.childCount
            entry.isEnabled = !model.isFormatValid()
            entry.addTextChangeListener(ColumnNameEditCallback(fragment, position))
            container.addView(entry)
            val params = entry.layoutParams as ViewGroup.MarginLayoutParams
            // Pulls the row 2dp up over its neighbour; layoutParams is read after addView assigns
            // it.
            params.topMargin = -dpToPxInt(2)
            entry.layoutParams = params
        }

        // Every row except the last one is marked as selected
        container.children.forEachIndexed { position, view ->
            view.isSelected = position != container.childCount - 1
        }
    }
}
