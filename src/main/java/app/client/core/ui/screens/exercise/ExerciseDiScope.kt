package app.client.core.ui.screens.exercise

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.core.base.BusinessLogicDispatchers
import app.core.presenter.BaseStore
import app.exercise.adapter.QuitSheetAction
import app.exercise.flow.ExercisePresenter
import app.exercise.flow.SessionFactory
import app.persistence.shortterm.ExerciseExamplePurposeStateProvider
import com.sydarex.temly.domain.interactor.exercise.example.ExerciseExamplePurpose
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import soldatro.presets.ScopeRegistry

/**
 * The DI scope of the example exercise a deck settings screen shows: the exercise presenter over
 * the example cards of the deck being edited, and the store its screen posts to.
 */
class ExerciseDiScope private constructor(val purpose: ExerciseExamplePurpose) {

    val state = SessionFactory(ScopeRegistry.requireScope().deckSettings.deck()).createSession(purpose)

    val exercisePresenter = ExercisePresenter(
        state,
        purpose,
        AppContainer.getInstance().speaker,
        SupervisorJob() + BusinessLogicDispatchers.dispatcher,
    )

    val store = Store(exercisePresenter)

    /**
     * The example's cards, answers and speech go to the presenter; the example changes no stored
     * data.
     */
    class Store(private val presenter: ExercisePresenter) : BaseStore<QuitSheetAction, Nothing>() {
        override fun onActive() {}

        override fun handleEvent(event: QuitSheetAction) {
            when (event) {
                is QuitSheetAction.Answer -> presenter.onAnswer(event.action)
                is QuitSheetAction.Type -> presenter.setTypedText(event.text)
                is QuitSheetAction.MoveTo -> presenter.moveToIndex(event.position)
                is QuitSheetAction.ChangeGrade -> presenter.applyGrade(event.grade)
                QuitSheetAction.StopTimer -> presenter.resetAutoAdvance()
                QuitSheetAction.StartSpeaking -> presenter.speakCurrent()
                QuitSheetAction.StopSpeaking -> presenter.stopSpeech()
                QuitSheetAction.ResetCards -> presenter.restartSession()
                else -> Unit
            }
        }
    }

    companion object : ScopeHolder<ExerciseDiScope>() {
        private val purposeStore
            get() = ExerciseExamplePurposeStateProvider(
                AppContainer.getInstance().json,
                AppContainer.getInstance().database,
                ExerciseDiScope::class.qualifiedName!!,
            )

        /**
         * The example for a settings screen; its purpose is kept so the example is built the same
         * way again once the process is restored.
         */
        fun create(purpose: ExerciseExamplePurpose): ExerciseDiScope {
            scope?.let(::onScopeReleased)
            purposeStore.setState(purpose)
            return ExerciseDiScope(purpose).also { scope = it }
        }

        override fun createScope(): ExerciseDiScope = ExerciseDiScope(purposeStore.getState())

        override fun onScopeReleased(scope: ExerciseDiScope) {
            scope.exercisePresenter.onPause()
            scope.store.dispose()
            scope.exercisePresenter.cancel()
        }
    }
}
