/*
 * Lets callers follow text selection: the overridden onSelectionChanged keeps the base behavior,
 * then passes the new start and end to an optional listener.
 */
package com.sydarex.temly.presentation.common.customview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that reports changes of its text selection to [onSelectionChangedListener].
 */
class TextViewWithObservableSelection @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /**
     * Null means no one is notified.
     */
    var onSelectionChangedListener: ((selectionStart: Int, selectionEnd: Int) -> Unit)? = null

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        onSelectionChangedListener?.invoke(selStart, selEnd)
    }
}
