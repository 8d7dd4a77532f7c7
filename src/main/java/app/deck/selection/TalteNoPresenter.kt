package app.deck.selection

import app.cards.Card2
import app.cards.Deck
import app.cards.DeckHolder
import app.cards.GlobalState
import app.core.base.Action
import app.core.base.Navigator
import app.core.presenter.BaseStore
import app.deck.list.DeckListUtils
import app.deck.preset.purpose.Preset
import app.deck.settings.DeckSettings
import app.deck.list.DeckListUtils.removeDeckIds
import app.export.DeckMerger
import app.export.DeckRemover
import app.export.createMergeData
import app.ralretec.BatchCardEditor
import app.ralretec.EditableCard
import app.talteno.scope.TalteNoScope
import app.cards.Card
import app.cards.export.ExportFlow
import app.cards.export.ExportScope
import app.ralretec.RalreTec
import app.ralretec.scope.RalreTecScope
import app.ralretec.DeckSession as CardsEditorSession
import app.cards.schedule.CardUtils
import app.exercise.cardfilter.CardFilterForExerciseScope
import app.exercise.adapter.ExerciseSnapshot
import app.quiz.hint.Exercise
import app.renmedor.CardPrefilterMode
import app.renmedor.RenmeDor
import app.core.ui.mvp.screen.filter.FilterScreenData
import app.quiz.hint.DeckSession
import app.soldatro.tabs.SessionData
import app.soldatro.tabs.SoldaTroScreenState
import app.soldatro.tabs.SoldaTroTabs
import com.soywiz.klock.DateTime
import com.sydarex.temly.presentation.screen.soldatro.SoldaTroScreenTab
import deck.editor.ui.DeckListsEditorScope
import app.ui.renamedeck.RenameDeckDialogState
import app.ui.renamedeck.RenameDeckPurpose
import app.ui.renamedeck.RenameDeckScope
import com.sydarex.temly.presentation.screen.home.ActionEnabledResolver
import com.sydarex.temly.presentation.screen.home.ChooseDeckListDialogPurpose
import com.sydarex.temly.presentation.screen.home.DeckSelection
import com.sydarex.temly.presentation.screen.home.SelectionEnabledFilter
import com.sydarex.temly.presentation.screen.home.SelectionLabelResolver
import com.sydarex.temly.presentation.screen.talteno.TalteNoScreenState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import search.CardsSearcher

/**
 * Handles the home screen's actions: deck clicks and selection mode, the search of cards, the
 * actions of the deck option sheets and of the deck list dialog.
 */
class TalteNoPresenter(
    private val homeScreenState: HomeScreenState,
    private val batchCardEditor: BatchCardEditor,
    private val cardsSearcher: CardsSearcher,
    private val globalState: GlobalState,
    private val navigator: Navigator,
    private val longTermStateSaver: Action,
    private val deckRemover: DeckRemover,
    private val deckMerger: DeckMerger,
    private val deckReviewPreference: CardTransferPlan,
    private val renmeDor: RenmeDor,
) : BaseStore<TalteNoAction, TalteNoPresenter.Command>() {

    sealed class Command {
        object ShowDeckOptions : Command()
        object ShowChooseDeckList : Command()
        object ShowNoExerciseCard : Command()
        class ShowPresets(val presets: List<Preset>) : Command()
    }

    /**
     * What the toolbar and the exercise and autoplay buttons show.
     */
    data class HomeUiData(
        val isSelectionMode: Boolean,
        val selectionState: DeckSelectionState?,
        val isExerciseEnabled: Boolean,
        val isAutoplayEnabled: Boolean,
    )

    val homeUiData: Flow<HomeUiData> = combine(
        homeScreenState.observe(HomeScreenState::deckSelection),
        batchCardEditor.state.observe(BatchCardEditor.BatchCardEditorState::selectedCards),
        globalState.observe(GlobalState::decks),
    ) { deckSelection, selectedCards, decks ->
        HomeUiData(
            isSelectionMode = deckSelection != null,
            selectionState = SelectionLabelResolver(deckSelection, selectedCards),
            isExerciseEnabled = SelectionEnabledFilter().create(decks.isNotEmpty(), deckSelection, selectedCards.isNotEmpty()),
            isAutoplayEnabled = ActionEnabledResolver(decks.isNotEmpty(), deckSelection, selectedCards.isNotEmpty()),
        )
    }

    override fun onActive() {
        longTermStateSaver.execute()
    }

    override fun handleEvent(event: TalteNoAction) {
        when (event) {
            is TalteNoAction.DeckClicked -> {
                val deckSelection = homeScreenState.deckSelection
                if (deckSelection != null) {
                    homeScreenState.deckSelection = deckSelection.toggle(event.deckId)
                } else {
                    homeScreenState.deckForDeckOptionMenu = deckOf(event.deckId) ?: return
                    sendCommand(Command.ShowDeckOptions)
                }
            }
            is TalteNoAction.DeckLongClicked -> {
                homeScreenState.deckSelection = homeScreenState.deckSelection?.toggle(event.deckId)
                    ?: DeckSelection(listOf(event.deckId), DeckSelection.Purpose.General)
            }
            TalteNoAction.CancelSelection -> {
                homeScreenState.deckSelection = null
                batchCardEditor.reset()
            }
            is TalteNoAction.SearchTextChanged -> {
                homeScreenState.searchText = event.searchText
                cardsSearcher.search(event.searchText)
            }
            is TalteNoAction.CardClicked -> {
                // Outside card selection a click has nothing to act on; inside it toggles the card.
                if (batchCardEditor.state.selectedCards.isNotEmpty()) toggleCard(event.cardId)
            }
            is TalteNoAction.CardLongClicked -> toggleCard(event.cardId)
            is TalteNoAction.DeckListSelected -> {
                // A null id, or one of a removed deck list, shows all decks.
                deckReviewPreference.deckList = globalState.deckLists.find { it.id == event.deckListId }
            }
            is TalteNoAction.Grade -> {
                batchCardEditor.state.selectedCards.forEach { it.card.grade = event.grade }
                batchCardEditor.reset()
            }
            TalteNoAction.MoveCards -> transferCards(TalteNoScreenState.Purpose.ToMoveCardsInHomeSearch)
            TalteNoAction.CopyCards -> transferCards(TalteNoScreenState.Purpose.ToCopyCardsInHomeSearch)
            TalteNoAction.PinDeck -> setPinned(listOfNotNull(homeScreenState.deckForDeckOptionMenu), true)
            TalteNoAction.UnpinDeck -> setPinned(listOfNotNull(homeScreenState.deckForDeckOptionMenu), false)
            TalteNoAction.Pin -> {
                setPinned(selectedDecks(), true)
                homeScreenState.deckSelection = null
            }
            TalteNoAction.Unpin -> {
                setPinned(selectedDecks(), false)
                homeScreenState.deckSelection = null
            }
            // The presets the deck settings tab offers besides a deck's own: the shared ones and the default.
            TalteNoAction.SetPreset -> sendCommand(Command.ShowPresets(
                (globalState.sharedExercisePreferences + Card2.default).map { Preset(it.ownerId, it.name, false) }
                    .sortedWith(compareBy(Preset::name, Preset::id))))
            is TalteNoAction.SelectPreset -> {
                selectedDecks().forEach { DeckSettings(DeckSettings.State(it), globalState).selectPreset(event.presetId) }
                homeScreenState.deckSelection = null
            }
            TalteNoAction.ExerciseButtonClicked -> if (homeScreenState.deckSelection == null) {
                startSelection(DeckSelection.Purpose.ForExercise)
            } else {
                startExercise()
            }
            TalteNoAction.StartExercise -> startExercise()
            TalteNoAction.OnEdit -> openDeckSettings(homeScreenState.card ?: return)
            TalteNoAction.AutoplayButtonClicked -> if (homeScreenState.deckSelection == null) {
                startSelection(DeckSelection.Purpose.ForAutoplay)
            } else {
                startAutoplay()
            }
            TalteNoAction.Autoplay -> startAutoplay()
            TalteNoAction.Setup -> openDeckSettings(homeScreenState.deckForDeckOptionMenu ?: return)
            TalteNoAction.EditCards -> {
                val deck = homeScreenState.deckForDeckOptionMenu ?: return
                navigator.openRalreTec {
                    // As in the deck content tab, a blank card is appended so a new one can be added at the end.
                    val editableCards = deck.cards.map { EditableCard(it, deck) } +
                        EditableCard(Card(CardUtils.generateId(), "", ""), deck)
                    RalreTecScope.create(CardsEditorSession(deck, false, RalreTec.DeckSessionConfig(editableCards), globalState))
                }
            }
            TalteNoAction.Export -> {
                val decks = targetDecks()
                if (decks.isEmpty()) return
                homeScreenState.deckSelection = null
                navigator.openExport { ExportScope.create(ExportFlow(decks)) }
            }
            TalteNoAction.Rename -> {
                val deck = homeScreenState.deckForDeckOptionMenu ?: return
                navigator.showDialog {
                    RenameDeckScope.create(RenameDeckDialogState(RenameDeckPurpose.DeckCopy(deck), deck.name))
                }
            }
            TalteNoAction.AddToDeckList -> {
                homeScreenState.chooseDeckListDialogPurpose = ChooseDeckListDialogPurpose.ToAddDeckToDeckList
                sendCommand(Command.ShowChooseDeckList)
            }
            TalteNoAction.RemoveFromDeckList -> {
                homeScreenState.chooseDeckListDialogPurpose = ChooseDeckListDialogPurpose.ToRemoveDeckFromDeckList
                sendCommand(Command.ShowChooseDeckList)
            }
            is TalteNoAction.AddDeckToDeckList -> {
                val deckList = globalState.deckLists.find { it.id == event.deckListId } ?: return
                DeckListUtils.attachToDeck(deckList, targetDecks().map(Deck::id))
                homeScreenState.deckSelection = null
                homeScreenState.updateDeckListSignal = Unit
            }
            is TalteNoAction.RemoveDeckFromDeckList -> {
                val deckList = globalState.deckLists.find { it.id == event.deckListId } ?: return
                deckList.removeDeckIds(targetDecks().map(Deck::id))
                homeScreenState.deckSelection = null
                homeScreenState.updateDeckListSignal = Unit
            }
            TalteNoAction.CreateDeckList -> navigator.openScreen { DeckListsEditorScope.requireScope() }
            TalteNoAction.MergeInto -> {
                val decks = targetDecks()
                if (decks.isEmpty()) return
                // The deck chosen in the deck chooser receives the cards of the decks to merge.
                TalteNoScope.chooseDeck(TalteNoScreenState.Purpose.ToMergeInto, navigator, scope) { target ->
                    deckMerger.merge(decks.createMergeData(DeckHolder(target)))
                    homeScreenState.deckSelection = null
                    homeScreenState.deckForDeckOptionMenu = null
                    // Not run through postEvent, so the changes are written here.
                    longTermStateSaver.execute()
                }
            }
            TalteNoAction.Remove -> {
                deckRemover.removeDecks(targetDecks().map(Deck::id))
                homeScreenState.deckSelection = null
                homeScreenState.deckForDeckOptionMenu = null
            }
        }
    }

    /**
     * The found cards are searched again once the chosen deck has the selected cards.
     */
    private fun transferCards(purpose: TalteNoScreenState.Purpose) =
        batchCardEditor.transferToChosenDeck(purpose, navigator, scope) { _, _ ->
            cardsSearcher.search(homeScreenState.searchText)
            longTermStateSaver.execute()
        }

    /**
     * The selected decks, or the deck of the option sheet, start the exercise on the cards the
     * card filter lets through, or go to the card filter first, as the card prefilter mode says.
     * When none of their cards is due, the no-exercise-card dialog tells when the next one will be
     * instead.
     */
    private fun startExercise() {
        val decks = targetDecks()
        if (decks.isEmpty()) return
        if (decks.none { deck -> deck.cards.any { CardUtils.isDue(it, deck.settings.intervalScheme) } }) {
            homeScreenState.card = decks.singleOrNull()
            homeScreenState.dueTime = decks.flatMap { deck -> deck.cards.mapNotNull { dueTimeOf(it, deck) } }.minOrNull()
            sendCommand(Command.ShowNoExerciseCard)
            return
        }
        homeScreenState.deckSelection = null
        val session = DeckSession(DeckSession.State(decks, globalState.cardFilter), globalState)
        val cards = when (val mode = renmeDor.cardPrefilterMode) {
            CardPrefilterMode.DoNotFilter -> session.buildSession().cards
            is CardPrefilterMode.LimitCardsTo -> session.buildSession().cards.take(mode.numberOfCards)
            is CardPrefilterMode.ShowFilterWhenCardsMoreThan ->
                if (session.countCards() > mode.numberOfCards) null else session.buildSession().cards
        }
        if (cards != null) {
            navigator.openSnapshot { ExerciseSnapshot.create(Exercise.ExerciseState(cards)) }
        } else {
            navigator.openScreen { CardFilterForExerciseScope.create(session.state) }
        }
    }

    /**
     * The deck editor on the deck's settings tab.
     */
    private fun openDeckSettings(deck: Deck) {
        navigator.openScreen {
            SessionData.create(SoldaTroScreenState(deck, SoldaTroTabs.All(SoldaTroScreenTab.Settings)))
        }
    }

    /**
     * The selected decks, or the deck of the option sheet, go to the autoplay's card filter.
     */
    private fun startAutoplay() {
        val decks = targetDecks()
        if (decks.isEmpty()) return
        homeScreenState.deckSelection = null
        navigator.openScreen { FilterScreenData.create(decks) }
    }

    /**
     * When the card becomes due: its last test plus the interval of its grade (the highest grade's
     * when the scheme lacks it); null for learned or never tested cards and decks without a scheme.
     */
    private fun dueTimeOf(card: Card, deck: Deck): DateTime? {
        val intervals = deck.settings.intervalScheme?.intervals ?: return null
        val lastTestedAt = card.lastTestedAt ?: return null
        if (card.isLearned) return null
        val interval = intervals.firstOrNull { it.grade == card.grade } ?: intervals.maxByOrNull { it.grade } ?: return null
        return lastTestedAt + interval.value
    }

    /**
     * A button pressed outside selection mode starts a selection for its purpose.
     */
    private fun startSelection(purpose: DeckSelection.Purpose) {
        if (homeScreenState.deckSelection == null) {
            homeScreenState.deckSelection = DeckSelection(emptyList(), purpose)
        }
    }

    /**
     * Pinned decks are listed first on home, so its deck list is rebuilt.
     */
    private fun setPinned(decks: List<Deck>, isPinned: Boolean) {
        decks.forEach { it.isPinned = isPinned }
        homeScreenState.updateDeckListSignal = Unit
    }

    private fun toggleCard(cardId: Long) {
        val deck = globalState.decks.find { deck -> deck.cards.any { it.id == cardId } } ?: return
        batchCardEditor.toggle(EditableCard(deck.cards.first { it.id == cardId }, deck))
    }

    private fun deckOf(deckId: Long): Deck? = globalState.decks.find { it.id == deckId }

    private fun selectedDecks(): List<Deck> {
        val deckIds = homeScreenState.deckSelection?.deckIds.orEmpty()
        return globalState.decks.filter { it.id in deckIds }
    }

    /**
     * The selected decks in selection mode, otherwise the deck whose option sheet is open.
     */
    private fun targetDecks(): List<Deck> =
        if (homeScreenState.deckSelection != null) selectedDecks()
        else listOfNotNull(homeScreenState.deckForDeckOptionMenu)
}
