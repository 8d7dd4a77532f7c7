/*
 * Builds the card filter screen's objects around one DeckSession that the presenter and the view
 * model share, so both read and change the same session. Its state comes from the caller of
 * create, or, when the holder builds the scope through createScope, from the short-term store that
 * the presenter fills in onActive.
 */
package app.exercise.cardfilter

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.persistence.shortterm.ExerciseStateCreatorWithFilteringStateProvider
import app.quiz.hint.DeckSession
import com.sydarex.temly.presentation.screen.cardfilterforexercise.CardFilterForExerciseViewModel

/**
 * Предоставляет компоненты для диалога фильтрации карт для упражнения.
 */
class CardFilterForExerciseScope private constructor(
  exerciseCreatorState: DeckSession.State? = null
) {
  /**
   * The presenter gets this same store as exerciseCreatorStateProvider and calls setState on it
   * when it becomes active, so a scope rebuilt later can restore that state here.
   */
  private val settingsStore =
    ExerciseStateCreatorWithFilteringStateProvider(
      AppContainer.getInstance().json,
      AppContainer.getInstance().database,
      AppContainer.getInstance().globalState,
    )
  /**
   * Only createScope leaves the argument null; create always passes a state.
   */
  private val exerciseCreatorState: DeckSession.State = exerciseCreatorState
    ?: settingsStore.getState()
  private val exerciseStateCreator =
    DeckSession(this.exerciseCreatorState, AppContainer.getInstance().globalState)

  val presenter = CardFilterForExercisePresenter(
    exerciseStateCreator = exerciseStateCreator,
    cardFilter = AppContainer.getInstance().globalState.cardFilter,
    navigator = AppContainer.getInstance().navigator,
    globalState = AppContainer.getInstance().globalState,
    longTermStateSaver = AppContainer.getInstance().bootstrapper,
    exerciseCreatorStateProvider = settingsStore
  )
  val viewModel = CardFilterForExerciseViewModel(
    exerciseStateCreator = exerciseStateCreator,
    globalState = AppContainer.getInstance().globalState
  )

  companion object Factory : ScopeHolder<CardFilterForExerciseScope>() {
    override fun onScopeReleased(diScope: CardFilterForExerciseScope) {
      diScope.presenter.dispose()
    }

    override fun createScope(): CardFilterForExerciseScope = CardFilterForExerciseScope()

    // The navigator only builds the scope, so it is set here for the screen to find.
    fun create(exerciseCreatorState: DeckSession.State): CardFilterForExerciseScope =
      CardFilterForExerciseScope(exerciseCreatorState).also { scope = it }
  }
}
