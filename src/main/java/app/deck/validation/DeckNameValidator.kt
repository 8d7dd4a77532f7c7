/*
 * Checks a candidate deck name for emptiness and clashes with existing decks, and renames a deck
 * only when the check passes.
 */
package app.deck.validation

import app.cards.Deck
import app.cards.GlobalState
import com.sydarex.temly.domain.entity.NameCheckResult

object DeckNameValidator {

fun check(testingName: String, globalState: GlobalState): NameCheckResult {
    return when {
        testingName.isEmpty() -> NameCheckResult.Empty
        // The comparison is exact, so renaming a deck to its current name gives Occupied, since
        // that deck is itself in the list.
        globalState.decks.any { it.name == testingName } -> NameCheckResult.Occupied
        else -> NameCheckResult.Ok
    }
}

fun validate(newName: String, deck: Deck, globalState: GlobalState): Boolean {
    return if (check(newName, globalState) == NameCheckResult.Ok) {
        deck.name = newName
        true
    } else {
        false
    }
}

fun validate(testingName: String, globalState: GlobalState): NameCheckResult = check(testingName, globalState)
}
