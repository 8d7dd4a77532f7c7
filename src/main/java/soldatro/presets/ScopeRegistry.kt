/*
 * Builds and holds the objects behind the deck settings tab. One DeckSettings is made from the
 * deck on the session's current screen, and the preset controller, the preset view model, the
 * presenter and the view model all share it. The preset dialog state is either passed to create or
 * read back through a provider, which keys it by the state's class name, and the controller gets
 * that same provider. The companion is a ScopeHolder: create stores an instance built from a given
 * state, createScope builds one from the provider's state, and onScopeReleased disposes the
 * controller and the presenter.
 */
package soldatro.presets

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.deck.preset.purpose.PresetDialogState
import app.deck.settings.DeckSettings
import app.persistence.shortterm.PresetDialogStateProvider
import app.soldatro.tabs.SessionData
import com.sydarex.temly.presentation.screen.soldatro.decksettings.DeckSettingsViewModel
import com.sydarex.temly.presentation.screen.soldatro.decksettings.ExercisePreferencePresetViewModel
import com.sydarex.temly.presentation.screen.soldatro.presets.DeckSettingsPresenter

/**
 * The deck settings tab's scope: the settings of the deck open in the deck editor and its presets.
 * The screens of the single settings build on deckSettings.
 */
class ScopeRegistry private constructor(presetDialogState: PresetDialogState? = null) {

    /**
     * The key is the simple class name, so every instance of this scope reads and writes the same
     * stored entry.
     */
    private val presetDialogStateProvider = PresetDialogStateProvider(
        AppContainer.getInstance().json,
        AppContainer.getInstance().database,
        PresetDialogState::class.simpleName!!,
    )

    /**
     * A given state is used; otherwise the stored one is restored.
     */
    private val presetDialogState = presetDialogState ?: presetDialogStateProvider.getState()

    /**
     * The deck comes from the session scope's current screen state, so the session scope has to
     * exist before this one is built.
     */
    val deckSettings = DeckSettings(
        DeckSettings.State(SessionData.requireScope().screenState.deck),
        AppContainer.getInstance().globalState,
    )

    /**
     * Kotlin initialises properties in declaration order, and this reads deckSettings and
     * presetDialogState, so it must stay below both of them.
     */
    private val presetController = DeckPresetController(
        deckSettings,
        this.presetDialogState,
        AppContainer.getInstance().globalState,
        AppContainer.getInstance().navigator,
        presetDialogStateProvider,
        AppContainer.getInstance().bootstrapper,
    )

    private val presetViewModel = ExercisePreferencePresetViewModel(
        this.presetDialogState,
        deckSettings.deckState,
        AppContainer.getInstance().globalState,
    )

    private val presenter = DeckSettingsPresenter(
        deckSettings,
        AppContainer.getInstance().navigator,
        AppContainer.getInstance().bootstrapper,
    )

    private val viewModel = DeckSettingsViewModel(deckSettings.deckState)

    fun presenter() = presenter

    fun viewModel() = viewModel

    fun presetModel() = presetViewModel

    fun presetOptions() = presetController

    companion object : ScopeHolder<ScopeRegistry>() {

        /**
         * Builds a scope from the given state instead of the stored one and stores it in the
         * holder's scope.
         */
        fun create(presetDialogState: PresetDialogState) =
            ScopeRegistry(presetDialogState).also { scope = it }

        override fun createScope() = ScopeRegistry()

        override fun onScopeReleased(scope: ScopeRegistry) {
            scope.presetController.dispose()
            scope.presenter.dispose()
        }
    }
}
