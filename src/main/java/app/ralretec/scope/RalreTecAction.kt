/*
 * Lists every action the RalreTec screens can send, as a sealed class so a when over it can be
 * exhaustive. Actions that need data carry it as constructor values (a position, a grade, a
 * learned flag or an AbstractDeck); the rest are singleton objects, compared by identity.
 */
package app.ralretec.scope

import app.cards.AbstractDeck

sealed class RalreTecAction {
    class SelectPosition(val position: Int) : RalreTecAction()
    /**
     * Grade is a plain Int with no range enforced here.
     */
    class SetGrade(val grade: Int) : RalreTecAction()
    class SetLearned(val isLearned: Boolean) : RalreTecAction()

    object ShowHints : RalreTecAction()
    object ShowSummary : RalreTecAction()
    object ShowSettings : RalreTecAction()
    object ShowDeckList : RalreTecAction()
    object ShowDetails : RalreTecAction()
    class SelectDeck(val abstractDeck: AbstractDeck) : RalreTecAction()

    object ShowCards : RalreTecAction()
    object ShowPreview : RalreTecAction()

    class SaveDeck(val abstractDeck: AbstractDeck) : RalreTecAction()

    object Dismiss : RalreTecAction()
    object Undo : RalreTecAction()
    object Reset : RalreTecAction()
    object Confirm : RalreTecAction()
    object Cancel : RalreTecAction()
    object Back : RalreTecAction()
    object Refresh : RalreTecAction()
    object Retry : RalreTecAction()

    // The current card: to a deck picked in the deck chooser, or out of its deck
    object MoveCard : RalreTecAction()
    object CopyCard : RalreTecAction()
    object RemoveCard : RalreTecAction()
}
