/*
 * Allows proceeding when the item list is non-empty or a selection is active; false only when
 * neither holds.
 */
package com.sydarex.temly.presentation.screen.home

import app.core.main.presentation.ui.home.SelectionContent

suspend fun CanProceedResolver(hasSelection: Boolean, abode: List<SelectionContent.SelectionItem>): Boolean {
    return abode.isNotEmpty() || hasSelection
}
