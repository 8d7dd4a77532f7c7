/*
 * Lets this package use app.ralretec.BatchCardEditor by its simple name.
 */
package app.core.shared.cards.schedule.editor

typealias BatchCardEditor = app.ralretec.BatchCardEditor
