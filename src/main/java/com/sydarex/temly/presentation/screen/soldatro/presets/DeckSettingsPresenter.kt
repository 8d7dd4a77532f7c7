/*
 * Turns deck settings row taps into actions through a BaseStore with Unit as its command type, so
 * it sends no commands back to the view. Random order is changed through DeckSettings, and every
 * other row hands navigator a block that builds the next screen's scope. Each of those scopes gets
 * a state holding the screen's tip from tipFor, which may be null. The grading and timer blocks
 * first create the example exercise scope and then build their own, which as the block's last
 * expression is its result. The timer block also reads the deck's current answer time to seed its
 * state.
 */
package com.sydarex.temly.presentation.screen.soldatro.presets

import app.core.base.Action
import app.core.base.HelpNavigator
import app.core.presenter.BaseStore
import app.deck.settings.DeckSettings
import app.client.core.ui.screens.exercise.ExerciseDiScope
import app.grading.GradingScope
import c.d.a.f.b.timersettings.TimerSettingsScope
import c.d.a.f.b.timersettings.TimerSettingsScreenState
import com.sydarex.temly.domain.interactor.exercise.example.ExerciseExamplePurpose
import com.sydarex.temly.presentation.screen.grading.GradingScreenState
import app.intervals.di.IntervalsScope
import app.intervals.di.TipEditorState
import app.presentation.pronunciationplan.PronunciationPlanScope
import app.presentation.pronunciationplan.PronunciationScreenState
import app.presentation.testingmethod.TestingMethodScope
import app.presentation.testingmethod.TipFlowState
import app.ui.cardinversion.CardInversionScope
import app.ui.cardinversion.CardInversionState
import app.pronunciation.language.PronunciationScope
import app.pronunciation.language.TipFlowMaker
import com.sydarex.temly.presentation.screen.questiondisplay.QuestionDisplayScope
import com.sydarex.temly.presentation.screen.questiondisplay.QuestionDisplayScreenState
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip
import soldatro.presets.pickTip

/**
 * The rows of the deck settings tab: random order changes in place; each other row opens the
 * screen of its setting with the setting's tip when it is due (navigator.openScreen with the
 * screen's scope built on tipFor(Tip.X)), added here as those screens come into the build.
 */
class DeckSettingsPresenter(
    private val deckSettings: DeckSettings,
    private val navigator: HelpNavigator,
    private val longTermStateSaver: Action,
) : BaseStore<DeckSettingsEvent, Unit>() {

    /**
     * When the store becomes active it only runs the long-term state saver; the presenter keeps no
     * state beyond its constructor arguments.
     */
    override fun onActive() {
        longTermStateSaver.execute()
    }

    /**
     * Scopes are built inside the blocks passed to openScreen, so tipFor and the deck read run
     * when a block runs, not when the event arrives.
     */
    override fun handleEvent(event: DeckSettingsEvent) {
        when (event) {
            // This is the only row that changes a setting in place: it flips random order through
            // DeckSettings and opens nothing.
            DeckSettingsEvent.RandomClicked -> deckSettings.toggleRandomOrder()
            DeckSettingsEvent.PronunciationClicked ->
                navigator.openScreen { PronunciationScope.createScope(TipFlowMaker(tipFor(Tip.Pronunciation))) }
            DeckSettingsEvent.QuestionDisplayClicked ->
                navigator.openScreen { QuestionDisplayScope.create(QuestionDisplayScreenState(tipFor(Tip.QuestionDisplay))) }
            DeckSettingsEvent.TestingMethodClicked ->
                navigator.openScreen { TestingMethodScope.create(TipFlowState(tipFor(Tip.TestingMethod))) }
            DeckSettingsEvent.CardInversionClicked ->
                navigator.openScreen { CardInversionScope.create(CardInversionState(tipFor(Tip.CardInversion))) }
            DeckSettingsEvent.PronunciationPlanClicked ->
                navigator.openScreen { PronunciationPlanScope.create(PronunciationScreenState(tipFor(Tip.PronunciationPlan))) }
            DeckSettingsEvent.IntervalsClicked ->
                navigator.openScreen { IntervalsScope.create(TipEditorState(tipFor(Tip.Intervals))) }
            // The grading and timer screens show the example exercise of their settings.
            DeckSettingsEvent.GradingClicked -> navigator.openScreen {
                // The example exercise scope is created before the grading scope, with the grading
                // demonstration purpose; the grading state's second argument is null.
                ExerciseDiScope.create(ExerciseExamplePurpose.ToDemonstrateGradingSettings)
                GradingScope.createWithState(GradingScreenState(tipFor(Tip.Grading), null))
            }
            DeckSettingsEvent.MotivationalTimerClicked -> navigator.openScreen {
                ExerciseDiScope.create(ExerciseExamplePurpose.ToDemonstrateTimerSettings)
                // Seeds the timer screen from the stored answer time: 30 gives enabled true and
                // the input "30", while 0 or any negative value gives enabled false and an empty
                // input.
                val seconds = deckSettings.deck().settings.timeForAnswer
                TimerSettingsScope.createWithState(
                    TimerSettingsScreenState(tipFor(Tip.MotivationalTimer), seconds > 0, if (seconds > 0) seconds.toString() else "")
                )
            }
            else -> Unit
        }
    }

    /**
     * The screen's tip, when it is still to be shown.
     */
    private fun tipFor(tip: Tip): Tip? = pickTip(listOf(tip))
}
