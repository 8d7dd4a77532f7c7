package app.deck.selection

/**
 * What the user does on the home screen: in its deck list, its search, its option sheets and its
 * dialogs. Actions without a deck id act on the deck whose option sheet is open, or on the
 * selected decks.
 */
sealed class TalteNoAction {
    class DeckClicked(val deckId: Long) : TalteNoAction()
    class DeckLongClicked(val deckId: Long) : TalteNoAction()
    object CancelSelection : TalteNoAction()
    /**
     * The home screen's exercise and autoplay buttons: they start a selection for their purpose,
     * then act on the selected decks.
     */
    object ExerciseButtonClicked : TalteNoAction()
    object AutoplayButtonClicked : TalteNoAction()
    class SearchTextChanged(val searchText: String) : TalteNoAction()
    class CardClicked(val cardId: Long) : TalteNoAction()
    class CardLongClicked(val cardId: Long) : TalteNoAction()
    /**
     * A deck list of the filter row picked; null for all decks.
     */
    class DeckListSelected(val deckListId: Long?) : TalteNoAction()
    /**
     * The grade picked in the change-grade dialog for the selected cards.
     */
    class Grade(val grade: Int) : TalteNoAction()
    /**
     * The selected cards go to a deck picked in the deck chooser.
     */
    object MoveCards : TalteNoAction()
    object CopyCards : TalteNoAction()

    // deck option sheet
    object PinDeck : TalteNoAction()
    object UnpinDeck : TalteNoAction()
    object StartExercise : TalteNoAction()
    object Autoplay : TalteNoAction()
    object Rename : TalteNoAction()
    object Setup : TalteNoAction()
    object EditCards : TalteNoAction()

    // selection option sheet
    object Pin : TalteNoAction()
    object Unpin : TalteNoAction()
    object SetPreset : TalteNoAction()
    /**
     * The preset picked in the preset choice for the selected decks.
     */
    class SelectPreset(val presetId: Long) : TalteNoAction()

    // both sheets
    object AddToDeckList : TalteNoAction()
    object RemoveFromDeckList : TalteNoAction()
    object Export : TalteNoAction()
    object MergeInto : TalteNoAction()
    object Remove : TalteNoAction()

    // choose deck list dialog
    class AddDeckToDeckList(val deckListId: Long) : TalteNoAction()
    class RemoveDeckFromDeckList(val deckListId: Long) : TalteNoAction()
    object CreateDeckList : TalteNoAction()

    /**
     * From the no-exercise-card dialog: go to the settings of the deck.
     */
    object OnEdit : TalteNoAction()
}
