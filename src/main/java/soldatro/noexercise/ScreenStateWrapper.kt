package soldatro.noexercise

import app.deck.selection.HomeScreenState

/**
 * The getters read screenState on every access rather than capturing values once.
 */
class ScreenStateWrapper(private val screenState: HomeScreenState) {
    val card get() = screenState.card
    val dueTime get() = screenState.dueTime
}
