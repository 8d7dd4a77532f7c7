package com.sydarex.temly.presentation.screen.belterex

import android.text.InputFilter
import android.text.Spanned

class AllowedCharacterFilter : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Builds the whole text the field would hold if this edit were applied.
        val newText = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
        // A single character is always accepted; longer text only if it is one of the allowed values
        if (newText.length == 1) return null
        // Returning null keeps the edit as typed; returning "" drops the inserted text.
        val allowed = BelteRexFragment.settings().allowed.contains(newText)
        if (!allowed) return ""
        return null
    }
}
