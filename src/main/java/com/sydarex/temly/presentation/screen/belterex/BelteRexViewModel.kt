/*
 * Exposes a format being edited to a screen as observable values, each pulled from the editor
 * state with `observe` and some reshaped with `map`. One value combines the stored custom formats
 * with the name being typed to tell whether that name is usable. Plain getters return current
 * editor values once rather than as streams.
 */
package com.sydarex.temly.presentation.screen.belterex

import com.sydarex.temly.domain.entity.NameCheckResult
import app.cards.importer.CardDefaults
import com.sydarex.temly.domain.interactor.selrivan.BelteRexEditor
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

class BelteRexViewModel(
    private val editorState: BelteRexEditor.EditorState,
    screenState: BelteRexScreenState,
    private val selriVanStorage: CardDefaults
) {
    // Names of the other custom formats, checked against the name being edited
    val nameCheckResults = combine(
        selriVanStorage.observe(CardDefaults::customFileFormats)
            .map { formats -> formats.filter { it.id != editorState.format.id }.map { it.name } },
        editorState.observe(BelteRexEditor.EditorState::formatName)
    ) { existingNames, candidateName ->
        when {
            // Empty is checked first, so a blank name reports Empty even if some stored format
            // also has a blank name.
            candidateName.isEmpty() -> NameCheckResult.Empty
            // The match is exact and case-sensitive, so "Tab" against a stored "tab" gives Ok.
            // Because the format's own id is filtered out, keeping its current name also gives Ok.
            existingNames.contains(candidateName) -> NameCheckResult.Occupied
            else -> NameCheckResult.Ok
        }
    }
    /**
     * The tip flag comes from the screen state, not the editor, so it changes independently of the
     * format fields.
     */
    val tipVisible = screenState.observe(BelteRexScreenState::isTipVisible)
    val errorMessage = editorState.observe(BelteRexEditor.EditorState::errorMessage)
    val trailingDelimiter = editorState.observe(BelteRexEditor.EditorState::trailingDelimiter)
    val quoteCharacter = editorState.observe(BelteRexEditor.EditorState::quoteCharacter)
    val quoteMode = editorState.observe(BelteRexEditor.EditorState::quoteMode)
    val escapeCharacter = editorState.observe(BelteRexEditor.EditorState::escapeCharacter)
    val nullString = editorState.observe(BelteRexEditor.EditorState::nullString)
    val ignoreSurroundingSpaces = editorState.observe(BelteRexEditor.EditorState::ignoreSurroundingSpaces)
    val trim = editorState.observe(BelteRexEditor.EditorState::trim)
    val ignoreEmptyLines = editorState.observe(BelteRexEditor.EditorState::ignoreEmptyLines)
    val commentMarker = editorState.observe(BelteRexEditor.EditorState::commentMarker)
    val skipHeaderRecord = editorState.observe(BelteRexEditor.EditorState::skipHeaderRecord)
    /**
     * A null header and an empty header both map to 0, so this count cannot tell them apart.
     */
    val headerSize = editorState.observe(BelteRexEditor.EditorState::header).map { it?.size ?: 0 }
    val ignoreHeaderCase = editorState.observe(BelteRexEditor.EditorState::ignoreHeaderCase)
    val allowDuplicateHeaderNames = editorState.observe(BelteRexEditor.EditorState::allowDuplicateHeaderNames)
    val allowMissingColumnNames = editorState.observe(BelteRexEditor.EditorState::allowMissingColumnNames)
    /**
     * As with the header, null comments count as 0.
     */
    val headerCommentsSize = editorState.observe(BelteRexEditor.EditorState::headerComments).map { it?.size ?: 0 }
    val autoFlush = editorState.observe(BelteRexEditor.EditorState::autoFlush)

    /**
     * These getters read the editor's current value when called and do not update later.
     */
    fun delimiter(): Char? = editorState.delimiter
    fun formatName(): String = editorState.formatName
    fun header(): Array<String>? = editorState.header
    fun headerComments(): Array<String>? = editorState.headerComments
    fun recordSeparator(): String? = editorState.recordSeparator
    fun isFormatValid(): Boolean = editorState.format.isPredefined
}
