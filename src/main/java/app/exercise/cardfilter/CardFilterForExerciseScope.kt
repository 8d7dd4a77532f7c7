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
  exerciseCreatorState: DeckSession.CreatorState? = null
) {
  private val settingsStore =
    ExerciseStateCreatorWithFilteringStateProvider(
      AppContainer.instance.dispatcher,
      AppContainer.instance.baseComponent,
      AppContainer.instance.dataComponent,
    )
  /**
   * create() passes an explicit state, while createScope() passes none and falls back to the state
   * the presenter last saved into settingsStore.
   */
  private val exerciseCreatorState: DeckSession.CreatorState = exerciseCreatorState
    ?: settingsStore.state
  /**
   * The presenter and the view model share this one DeckSession instance, so each reads the
   * other's changes.
   */
  private val exerciseStateCreator =
    DeckSession(this.exerciseCreatorState, AppContainer.instance.dataComponent)

  val presenter = CardFilterForExercisePresenter(
    exerciseStateCreator = exerciseStateCreator,
    cardFilter = AppContainer.instance.dataComponent.cardFilter,
    navigator = AppContainer.instance.navigator,
    globalState = AppContainer.instance.dataComponent,
    longTermStateSaver = AppContainer.instance.bootstrapper,
    exerciseCreatorStateProvider = settingsStore
  )
  val viewModel = CardFilterForExerciseViewModel(
    exerciseStateCreator = exerciseStateCreator,
    cardFilterStateProvider = AppContainer.instance.dataComponent
  )

  companion object : ScopeHolder<CardFilterForExerciseScope>() {
    // The presenter is disposed only when its scope is released.
    override fun onScopeReleased(diScope: CardFilterForExerciseScope) {
      diScope.presenter.dispose()
    }

    override fun createScope(): CardFilterForExerciseScope = CardFilterForExerciseScope()

    fun create(exerciseCreatorState: DeckSession.CreatorState): CardFilterForExerciseScope =
      CardFilterForExerciseScope(exerciseCreatorState)
  }
}
