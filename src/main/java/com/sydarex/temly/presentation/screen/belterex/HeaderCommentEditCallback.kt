/*
 * Forwards every edited text as a header comment event at its fixed position, unless presenter is
 * null.
 */
package com.sydarex.temly.presentation.screen.belterex

import app.belterex.CsvOption

class HeaderCommentEditCallback (
    private val fragment: BelteRexFragment,
    private val position: Int,
) : (String) -> Unit {
    override fun invoke(newText: String) {
        fragment.presenter?.postEvent(CsvOption.HeaderCommentOption(position, newText))
    }
}
