package com.sydarex.temly.presentation.screen.soldatro.decksettings

import android.view.View
import android.widget.TextView

/**
 * Shows the tip in the settings screen's tip view (layout include_tip), or hides it when there is
 * none; the close button goes to onClose.
 */
fun View.showTip(tip: Tip?, onClose: () -> Unit) {
    val tipView = findViewById<View>(com.sydarex.temly.R.id.tipIncludeView)
    tipView.visibility = if (tip == null) View.GONE else View.VISIBLE
    if (tip != null) tipView.findViewById<TextView>(com.sydarex.temly.R.id.tipTextView).setText(tip.stringId)
    tipView.findViewById<View>(com.sydarex.temly.R.id.closeTipButton).setOnClickListener { onClose() }
}
