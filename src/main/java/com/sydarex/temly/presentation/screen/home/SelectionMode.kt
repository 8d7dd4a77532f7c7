/*
 * Enumerates the selection modes Off, DeckSelection and CardSelection, in that order.
 */
package com.sydarex.temly.presentation.screen.home

enum class SelectionMode {
  Off,
  DeckSelection,
  CardSelection,
}
