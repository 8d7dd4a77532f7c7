/*
 * Pastes the clipboard's first item into an EditText, replacing any selection, and puts the cursor
 * after the pasted text. The ordered selection bounds let a backwards selection behave like a
 * forward one. When there is no clip, a toast is shown and the field is left unchanged.
 */
package ralretec

import android.content.ClipboardManager
import android.content.Context
import android.widget.EditText
import android.widget.Toast
import com.sydarex.temly.R
import kotlin.math.max
import kotlin.math.min

private val EditText.clipboardText: CharSequence?
    get() {
        val clipboard = context.getSystemService(
            Context.CLIPBOARD_SERVICE,
        ) as ClipboardManager

        if (!clipboard.hasPrimaryClip()) return null

        val item = clipboard.primaryClip?.getItemAt(0)
        return item?.coerceToText(context)
    }

// Selection bounds in ascending order, whichever way the selection was made.
private val EditText.orderedSelectionStart
    get() = min(this.selectionStart, this.selectionEnd)

private val EditText.orderedSelectionEnd
    get() = max(this.selectionStart, this.selectionEnd)

fun EditText.pasteFromClipboard() {
    val pasteData: CharSequence = clipboardText ?: run {
        Toast.makeText(
            context,
            R.string.message_no_paste_data,
            Toast.LENGTH_SHORT,
        ).show()

        return
    }

    // This is computed from the start before editing. For example, with text "hello", selection
    // 4..1 and pasted "XY", the start is 1, the result is "hXYo" and the cursor lands at 3.
    val targetCursorPos = orderedSelectionStart + pasteData.length

    val textBuilder = StringBuilder(text)

    val newText = if (hasSelection()) {
        textBuilder.replace(orderedSelectionStart, orderedSelectionEnd, pasteData.toString())
    } else {
        textBuilder.insert(orderedSelectionStart, pasteData)
    }

    setText(newText)
    setSelection(targetCursorPos)
}

/** Callers paste as EditTextPasteHelper.pasteFromClipboard(editText). */
object EditTextPasteHelper {
    fun pasteFromClipboard(editText: EditText) = editText.pasteFromClipboard()
}
