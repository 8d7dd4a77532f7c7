/*
 * Lets this package name BatchCardEditor's nested state type directly.
 */
package app.core.main.domain.model.cards.edit

typealias BatchCardEditorState = app.ralretec.BatchCardEditor.BatchCardEditorState
