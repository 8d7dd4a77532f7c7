/*
 * Lets this package name app.ralretec.EditableCard as EditableCard; same type.
 */
package app.core.main.domain.model.cards

typealias EditableCard = app.ralretec.EditableCard
