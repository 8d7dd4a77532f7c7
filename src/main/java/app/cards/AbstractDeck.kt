/*
 * Marker interface with no members; nameOf tells implementations apart by type checks.
 */
package app.cards

interface AbstractDeck
