/*
 * Handles the preset dialog's actions for a deck. It reads shared presets and decks from the
 * global state and keeps the pending deletion id and the typed name in the dialog state. It hands
 * creation, removal and selection to the deck settings. When a preset is in use,
 * requestPresetRemoval only stores its id, and deletePreset later removes that stored preset.
 */
package soldatro.presets

import app.cards.GlobalState
import app.cards.checkName
import app.core.base.Action
import app.core.base.HelpNavigator
import app.core.base.StateHolder
import app.deck.preset.purpose.BasePresetStore
import app.deck.preset.purpose.DialogPurpose
import app.deck.preset.purpose.PresetDialogState
import app.deck.settings.DeckSettings
import app.help.state.HelpArticleState
import app.help.state.HelpDiScope
import com.sydarex.temly.domain.entity.NameCheckResult
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle

class DeckPresetController(
	private val deckSettings: DeckSettings,
	private val presetDialogState: PresetDialogState,
	private val globalState: GlobalState,
	private val navigator: HelpNavigator,
	presetDialogStateProvider: StateHolder<PresetDialogState>,
	longTermStateSaver: Action,
) : BasePresetStore(
	presetDialogState,
	presetDialogStateProvider,
	longTermStateSaver,
) {
	override fun getPresetName(presetId: Long): String {
		// Throws NoSuchElementException when no shared preset has this ownerId, so callers must pass an id
		// that exists.
		return globalState.sharedExercisePreferences.first { it.ownerId == presetId }.name
	}

	override fun requestPresetRemoval(presetId: Long) {
		// A preset that decks use is kept in the dialog state and the removal dialog refreshes; any
		// other preset goes straight to the deck settings to be removed.
		if (globalState.decks.any { it.exercisePreference.ownerId == presetId }) {
			presetDialogState.idToDelete = presetId
			sendCommand(Command.Refresh)
		} else deckSettings.deletePreset(presetId)
	}

	override fun openHelp() {
		navigator.openScreen {
			HelpDiScope.create(HelpArticleState(HelpArticle.Presets))
		}
	}

	override fun savePreset() {
		val name = presetDialogState.typedPresetName
		// When the name check fails, nothing is created and the dialog gets no signal from here.
		if (checkName(name, globalState) != NameCheckResult.Ok) {
			return
		}
		val purpose = presetDialogState.purpose
		when (purpose) {
			// Copies the current deck's own exercise preference into a new preset under the typed
			// name.
			DialogPurpose.MakeIndividualPresetAsShared -> deckSettings.createPresetForCard(deckSettings.currentState().deck.exercisePreference, name)
			DialogPurpose.CreateNewSharedPreset -> deckSettings.createSharedPreset(name)
			is DialogPurpose.RenameSharedPreset -> deckSettings.createPresetForCard(
				globalState.sharedExercisePreferences.first { it.ownerId == purpose.id },
				name,
			)
		}
	}

	override fun deletePreset() {
		// Acts only on an id stored by requestPresetRemoval. Clearing it afterwards makes a
		// repeated call do nothing.
		presetDialogState.idToDelete?.let {
			deckSettings.deletePreset(it)
		}
		presetDialogState.idToDelete = null
	}

	override fun selectPreset(presetId: Long?) {
		// A null presetId throws NullPointerException, so callers must pass a non-null id.
		deckSettings.selectPreset(presetId!!)
	}

}
