/*
 * Turns each DeckListTitle emission into the deck list title text. It picks one of three string
 * resources, or the quoted deck list name, depending on whether a name is set and whether only
 * decks available for exercise are listed.
 */
package com.sydarex.temly.presentation.screen.home

import android.widget.TextView
import app.deck.selection.DeckListTitle
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class DeckListTitleCollector(
        private val scope: CoroutineScope,
        private val fragment: HomeFragment,
) : FlowCollector<DeckListTitle> {
    override suspend fun emit(value: DeckListTitle) {
        if (scope.isActive) {
            val view = fragment.requireView().findViewById<TextView>(R.id.deckListTitleTextView)
            // The null-name branches come first, so the two later branches only run when a name
            // exists. For example, name Verbs with the exercise flag false yields 'Verbs' wrapped
            // in single quotes.
            view.text = when {
                value.deckListName == null && value.onlyDecksAvailableForExercise ->
                    fragment.getString(R.string.deck_list_title_decks_available_for_exercise)
                value.deckListName == null -> fragment.getString(R.string.deck_list_title_all_decks)
                value.onlyDecksAvailableForExercise -> fragment.getString(
                        R.string.deck_list_title_specific_deck_list_available_for_exercise,
                        value.deckListName
                )
                else -> "'${value.deckListName}'"
            }
        }
    }
}
