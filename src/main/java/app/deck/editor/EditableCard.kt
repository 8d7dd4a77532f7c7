/*
 * Gives the deck editor package app.ralretec's EditableCard under the same name.
 */
package app.deck.editor

typealias EditableCard = app.ralretec.EditableCard
