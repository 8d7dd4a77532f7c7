package com.sydarex.temly.presentation.screen.home

/**
 * Why the choose-deck-list dialog is open: to add the decks to a list, or to remove them from one.
 */
enum class ChooseDeckListDialogPurpose {
    ToAddDeckToDeckList,
    ToRemoveDeckFromDeckList,
}
