/*
 * Shows a PlayerViewModel.Message on the laps icon and label. Empty selects one icon and every
 * other message selects ic_laps. Only a Text message shows the label, and the label carries that
 * message's text.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

class LapsCollector(
    private val scope: CoroutineScope,
    private val fragment: PlayerFragment
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (!scope.isActive) return
        val message = value as PlayerViewModel.Message
        // mode is true only for Text. Any other message hides the label and leaves its previous
        // text in place.
        val mode = message is PlayerViewModel.Message.Text
        fragment.requireView().findViewById<ImageView>(R.id.lapsIcon).setImageResource(
            if (message == PlayerViewModel.Message.Empty) R.drawable.ic_round_all_inclusive_24 else R.drawable.ic_laps
        )
        val textView = fragment.requireView().findViewById<TextView>(R.id.lapsTextView)
        textView.visibility = if (mode) View.VISIBLE else View.GONE
        if (message is PlayerViewModel.Message.Text) textView.text = message.text
    }
}
