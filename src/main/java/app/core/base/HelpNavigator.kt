/*
 * Opens screens and dialogs by building their scope first. navigateTo runs the given factory on
 * the business-logic dispatcher and hands the scope to the ScopeHolder companion of its class. It
 * then looks up that class's destination and navigates on the main thread, through the
 * NavController of the activity resumed last. The lifecycle callbacks keep the activity field, so
 * navigation and goBack do nothing while no activity is resumed. Every open, show and push method
 * is the same navigateTo call under another name.
 */
package app.core.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.navigation.Navigation
import app.bootstrap.ScopeHolder
import com.sydarex.temly.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.reflect.Modifier
import kotlin.reflect.KClass

/**
 * The app's navigator. It follows the resumed activity through the lifecycle callbacks, builds the
 * scope of the screen to open on the business-logic dispatcher, then moves the activity's
 * NavController to the destination that shows that scope.
 */
class HelpNavigator : Application.ActivityLifecycleCallbacks {
    /**
     * Each screen's scope class and its destination in nav_graph.
     */
    private val destinations = mapOf<KClass<*>, Int>(
        app.selrivan.SelriVanScope::class to R.id.selriVan,
        app.belterex.BelteRexScope::class to R.id.belteRex,
        app.zennono.settings.ZennoNoScope::class to R.id.walkingModeSettings,
        com.sydarex.temly.presentation.screen.ixrirex.PresenterStatePair::class to R.id.cardAppearance,
        deck.editor.ui.DeckListsEditorScope::class to R.id.deckListsEditor,
        app.ui.renamedeck.RenameDeckScope::class to R.id.renameDeck,
        app.soldatro.tabs.SessionData::class to R.id.soldaTro,
        app.changegrade.dialog.ChangeGradeScope::class to R.id.changeGradeDialog,
        app.renmedor.RenmeDorScope::class to R.id.renmeDor,
        com.sydarex.temly.presentation.screen.renmedor.CardsThresholdDialogState::class to R.id.cardThresholdDialog,
        app.backup.screen.BackupScope::class to R.id.backup,
        c.d.a.f.b.b.export.ExportScope::class to R.id.backupExport,
        c.d.a.f.b.b.importer.ImportScope::class to R.id.backupImport,
        app.cards.export.ExportScope::class to R.id.cardsExport,
        app.help.screen.HelpScopeHolder::class to R.id.help,
        app.help.state.HelpDiScope::class to R.id.helpArticle,
        app.intervals.di.IntervalsScope::class to R.id.intervals,
        app.intervals.di.modifyinterval.ModifyIntervalScope::class to R.id.modifyIntervalDialog,
        app.exercise.cardfilter.CardFilterForExerciseScope::class to R.id.cardFilterForExercise,
        app.exercise.adapter.ExerciseSnapshot::class to R.id.exercise,
        app.core.ui.mvp.screen.filter.FilterScreenData::class to R.id.cardFilterForAutoplay,
        app.player.di.PlayerScope::class to R.id.player,
        app.laps.dialog.LapsDialogScope::class to R.id.lapsInPlayer,
        app.ralretec.scope.RalreTecScope::class to R.id.ralreTec,
        app.search.results.ScreenFactory::class to R.id.search,
        app.exercise.cardfilter.limit.CardLimitScope::class to R.id.cardLimitDialog,
        c.d.a.f.b.intervalfilter.FilterDialogScope::class to R.id.lastTestedFilterDialog,
        app.grading.GradingScope::class to R.id.grading,
        com.sydarex.temly.presentation.screen.grading.GradingScreenState.DialogPurpose::class to R.id.changeGradingDialog,
        app.pronunciation.language.PronunciationScope::class to R.id.pronunciation,
        com.sydarex.temly.presentation.screen.questiondisplay.QuestionDisplayScope::class to R.id.questionDisplay,
        app.presentation.testingmethod.TestingMethodScope::class to R.id.testingMethod,
        app.ui.cardinversion.CardInversionScope::class to R.id.cardInversion,
        app.presentation.pronunciationplan.PronunciationPlanScope::class to R.id.pronunciationPlan,
        app.presentation.pronunciationplan.PronunciationDialogState::class to R.id.pronunciationEventDialog,
        app.talteno.scope.TalteNoScope::class to R.id.deck_chooser,
        c.d.a.f.b.timersettings.TimerSettingsScope::class to R.id.timerSettings,
    )

    /**
     * Only onActivityResumed and onActivityPaused write or clear this field; navigateTo and goBack
     * read it on the main thread.
     */
    private var activity: Activity? = null

    /**
     * Example: a factory that returns a PlayerScope sets it on PlayerScope's holder, then
     * navigates to R.id.player. If the factory returns null, nothing happens. If the scope's class
     * is missing from destinations, the scope is still set on its holder but no screen opens.
     */
    fun navigateTo(createScope: () -> Any?) {
        GlobalScope.launch(BusinessLogicDispatchers.dispatcher) {
            // Null from the factory means there is nothing to open, and the call stops here before
            // any holder is touched.
            val scope = createScope() ?: return@launch
            // The scope is set before navigating so that the destination's fragment finds it in
            // the holder. A class without a ScopeHolder companion is skipped.
            holderOf(scope)?.scope = scope
            // The lookup uses the exact runtime class, so a subclass of a mapped scope class finds
            // no destination.
            val destination = destinations[scope::class] ?: return@launch
            // Navigation runs on the main thread, where the activity field is also written. If the
            // activity paused in the meantime, activity is null and the navigation is dropped.
            withContext(Dispatchers.Main) {
                activity?.let { Navigation.findNavController(it, R.id.mainActivityHostFragment).navigate(destination) }
            }
        }
    }

    /**
     * The scope class's ScopeHolder companion, from which the destination's fragment takes the scope.
     */
    @Suppress("UNCHECKED_CAST")
    private fun holderOf(scope: Any) = scope.javaClass.declaredFields
        .firstOrNull { Modifier.isStatic(it.modifiers) && ScopeHolder::class.java.isAssignableFrom(it.type) }
        ?.apply { isAccessible = true }?.get(null) as ScopeHolder<Any>?

    fun openScreen(createScope: () -> Any?) = navigateTo(createScope)

    /**
     * push, showDialog and the other open methods below behave exactly like openScreen. The
     * destination comes only from the scope's class, never from the method used.
     */
    fun push(createScope: () -> Any?) = navigateTo(createScope)

    fun showDialog(createScope: () -> Any?) = navigateTo(createScope)

    fun openHelp(createScope: () -> Any?) = navigateTo(createScope)

    fun openHelpArticle(createScope: () -> Any?) = navigateTo(createScope)

    fun openSearch(createScope: () -> Any?) = navigateTo(createScope)

    fun openExport(createScope: () -> Any?) = navigateTo(createScope)

    fun openImport(createScope: () -> Any?) = navigateTo(createScope)

    fun openRalreTec(createScope: () -> Any?) = navigateTo(createScope)

    fun openCardLimit(createScope: () -> Any?) = navigateTo(createScope)

    fun openSnapshot(createScope: () -> Any?) = navigateTo(createScope)

    fun openIntervalFilter(createScope: () -> Any?) = navigateTo(createScope)

    /**
     * Leaves the current screen or dialog.
     */
    fun goBack() {
        // Nothing is built first, so this goes straight to the main thread; with no resumed
        // activity the call is dropped.
        GlobalScope.launch(Dispatchers.Main) {
            activity?.let { Navigation.findNavController(it, R.id.mainActivityHostFragment).popBackStack() }
        }
    }

    fun close() = goBack()

    override fun onActivityResumed(activity: Activity) {
        // The newly resumed activity replaces any earlier one.
        this.activity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // The identity check stops the pause of an activity that is no longer tracked from
        // clearing the activity resumed after it.
        if (this.activity === activity) this.activity = null
    }

    /**
     * The remaining callbacks play no part in tracking the current activity.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
