package app.exercise.adapter

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.quiz.hint.DeckSession
import app.quiz.hint.Exercise

/**
 * The exercise screen's DI scope: the exercise over a session's cards and the screen's store.
 */
class ExerciseSnapshot private constructor(session: Exercise.ExerciseState) {
    val exercise = Exercise(session)

    val listener = QuitListenerHolder(
        exercise,
        AppContainer.getInstance().speaker,
        AppContainer.getInstance().bootstrapper,
        AppContainer.getInstance().renmeDor,
    )

    val store: QuitListenerHolder get() = listener

    companion object : ScopeHolder<ExerciseSnapshot>() {
        val scopeHolder: ScopeHolder<ExerciseSnapshot> get() = this

        /**
         * The scope of a session started from a card filter; it replaces the one of an earlier
         * exercise.
         */
        fun create(session: Exercise.ExerciseState): ExerciseSnapshot {
            scope?.let(::onScopeReleased)
            return ExerciseSnapshot(session).also { scope = it }
        }

        fun current(): ExerciseSnapshot = requireScope()

        override fun onScopeReleased(scope: ExerciseSnapshot) {
            scope.store.dispose()
        }

        // Without a session, the exercise takes the cards of all decks that the exercise card
        // filter lets through.
        override fun createScope(): ExerciseSnapshot {
            val globalState = AppContainer.getInstance().globalState
            val session = DeckSession(DeckSession.State(globalState.decks.toList(), globalState.cardFilter), globalState)
            return ExerciseSnapshot(session.buildSession())
        }
    }
}
