/*
 * Holds the app-wide state as properties with change tracking. Collections use
 * flowOfCollectionFlowable and the flag and lap count use flowOf. The two card filters are plain
 * vals fixed at construction. copy() also copies the collections and both filters.
 */
package app.cards

import app.diff.CopyableCollection
import app.quiz.hint.CardFilter
import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry

/**
 * The app-wide state loaded from the database at start. Assigning a new collection to decks,
 * deckLists or sharedExercisePreferences records which items were added and removed.
 */
class GlobalState(
    decks: CopyableCollection<Deck>,
    deckLists: CopyableCollection<DeckGroup>,
    sharedExercisePreferences: CopyableCollection<Card2>,
    exerciseCardFilter: CardFilter,
    autoplayCardFilter: CardFilter,
    isZennoNoEnabled: Boolean,
    numberOfLapsInPlayer: Int,
) : FlowMakerWithRegistry<GlobalState>() {

    var decks by flowOfCollectionFlowable(decks)

    var deckLists by flowOfCollectionFlowable(deckLists)

    var sharedExercisePreferences by flowOfCollectionFlowable(sharedExercisePreferences)

    /**
     * This is not wrapped in a flow and is never reassigned; cardFilter below returns this same
     * instance.
     */
    val exerciseCardFilter = exerciseCardFilter

    val autoplayCardFilter = autoplayCardFilter

    var isZennoNoEnabled by flowOf(isZennoNoEnabled)

    var numberOfLapsInPlayer by flowOf(numberOfLapsInPlayer)

    val cardFilter: CardFilter get() = exerciseCardFilter

    /**
     * Both CardFilter values are copied through their own copy(); the flag and lap count are
     * passed as values.
     */
    override fun copy() = GlobalState(
        decks.copy(),
        deckLists.copy(),
        sharedExercisePreferences.copy(),
        exerciseCardFilter.copy(),
        autoplayCardFilter.copy(),
        isZennoNoEnabled,
        numberOfLapsInPlayer
    )
}
