/*
 * Keeps the mark-as-learned button in step with a boolean learned status. Each emission swaps the
 * icon, content description and click listener together, then calls showTooltip. Emissions are
 * ignored once the collecting scope is no longer active.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.widget.ImageButton
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.showTooltip
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

internal class MarkAsLearnedCollector(
    private val scope: CoroutineScope,
    private val fragment: ExerciseFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (scope.isActive) {
            val learnedStatus = value
            (fragment.findCachedViewById(R.id.markAsLearnedButton) as ImageButton).apply {
                if (learnedStatus) {
                    setImageResource(R.drawable.ic_mark_as_unlearned)
                } else {
                    setImageResource(R.drawable.ic_mark_as_learned)
                }
                // The listener gets the opposite of the current status, so a click on a learned
                // item asks to mark it unlearned, and a click on an unlearned item asks to mark it
                // learned.
                setOnClickListener(MarkAsLearnedListener(fragment, !learnedStatus))
                contentDescription = fragment.getString(
                    if (learnedStatus) R.string.description_mark_as_unlearned_button
                    else R.string.description_mark_as_learned_button
                )
                showTooltip()
            }
        }
    }
}
