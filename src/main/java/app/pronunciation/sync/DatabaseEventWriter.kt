/*
 * Routes pending change events to per-entity handlers that write them to the database. A fixed
 * map, built once per instance, ties each entity class to a handler. execute takes the pending
 * changes and stops if there are none; otherwise it starts a background coroutine that runs every
 * event through dispatchEvent inside one transaction. Events are handled in list order, and an
 * event whose entity class has no entry is dropped. execute returns before any write happens, so
 * callers cannot rely on the changes being stored when it returns.
 */
package app.pronunciation.sync

import app.study.core.AppDatabase
import app.settings.ixrirex.IxriRexChangeWriter
import app.settings.cardimport.SelriVanChangeHandler
import app.settings.cardimport.CsvFormatChangeHandler
import app.settings.deck.DeckSettingsChangeWriter
import app.settings.sync.Card2ChangeHandler
import app.settings.sync.CardChangeHandler
import app.settings.sync.CardFilterChangeHandler
import app.settings.sync.CardSettingsSyncer
import app.settings.sync.Deck2ChangeHandler
import app.settings.sync.DeckChangeHandler
import app.settings.sync.GradeChangeHandler
import app.settings.cardimport.CsvFormatChangeHandler as ImportFormatChangeHandler
import app.settings.sync.IntervalChangeHandler
import app.settings.sync.PronunciationChangeHandler
import app.settings.sync.ProfileChangeHandler
import app.settings.sync.ReviewChangeHandler
import app.settings.exercise.RenmeDorSaver
import app.sync.keygestures.KeyGestureListener
import app.sync.languages.FavoriteLanguagesListener
import app.language.LanguageSettingsUpdater
import app.startup.InitialDecksAddedUpdater
import app.settings.store.SettingsWriter
import app.sync.tips.TipStateListener
import app.cards.Card
import app.cards.Card2
import app.cards.CardSettings
import app.cards.Deck
import app.cards.Deck2
import app.cards.GlobalState
import app.cards.GradeRecord
import app.cards.GradeSettings
import app.cards.IntervalSchedule
import app.cards.PronunciationSchedule
import app.diff.ChangeEvents
import app.cards.importer.ImportFormat
import app.quiz.hint.CardFilter
import app.cards.importer.CardDefaults
import app.study.core.domain.settings.importer.CsvFormat
import app.core.base.Action
import app.ui.fullscreen.StartupStates
import app.core.base.fullscreen.FullscreenPreference
import app.deck.ixrirex.IxriRex
import soldatro.presets.TipPromptFlow
import app.deck.selection.CardTransferPlan
import app.renmedor.RenmeDor
import app.pronunciation.language.FavoriteLanguagesFlowMaker
import app.zennono.settings.ZennoNoPreference
import com.sydarex.temly.presentation.common.SpeakerImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlin.reflect.KClass

/**
 * Dispatches events among the different entities and executes them at once.
 */
internal class DatabaseEventWriter(
    private val database: AppDatabase,
    private val json: Json
) : Action
{
    // Lookup is by exact KClass equality, so an event whose class is a subclass of a registered
    // type finds no handler.
    private val handlersByType: Map<KClass<*>, EventHandler> =
        buildMap {
            // These handlers are built innermost first because each is passed into the next:
            // card2ChangeHandler uses intervalChangeHandler, and deckChangeHandler uses
            // card2ChangeHandler.
            val intervalChangeHandler = IntervalChangeHandler(database)
            val card2ChangeHandler = Card2ChangeHandler(database, intervalChangeHandler)
            val deckChangeHandler = DeckChangeHandler(database, card2ChangeHandler)

            // The same deckChangeHandler instance serves profile changes through
            // ProfileChangeHandler and also handles Deck events directly.
            put(GlobalState::class, ProfileChangeHandler(database, deckChangeHandler))
            put(Deck::class, deckChangeHandler)
            put(Card::class, CardChangeHandler(database))
            put(Card2::class, card2ChangeHandler)
            put(CardSettings::class, CardSettingsSyncer(database))
            // This is a separate IntervalChangeHandler instance from the one passed into
            // card2ChangeHandler.
            put(IntervalSchedule::class, IntervalChangeHandler(database))
            put(GradeRecord::class, ReviewChangeHandler(database))
            put(GradeSettings::class, GradeChangeHandler(database))
            put(PronunciationSchedule::class, PronunciationChangeHandler(database))
            put(CardFilter::class, CardFilterChangeHandler(database))
            // ImportFormatChangeHandler is an alias of CsvFormatChangeHandler, so ImportFormat and
            // CsvFormat each get their own instance of that class.
            put(ImportFormat::class, ImportFormatChangeHandler(database))
            put(CardTransferPlan::class, DeckSettingsChangeWriter(database))
            put(ZennoNoPreference::class, KeyGestureListener(database))
            put(FullscreenPreference::class , SettingsWriter(database))
            put(StartupStates.InitialDecksState::class, InitialDecksAddedUpdater(database))
            put(TipPromptFlow::class, TipStateListener(database))
            put(CardDefaults::class, SelriVanChangeHandler(database))
            put(CsvFormat::class, CsvFormatChangeHandler(database))
            put(FavoriteLanguagesFlowMaker::class, FavoriteLanguagesListener(database))
            put(SpeakerImpl.LanguageState::class, LanguageSettingsUpdater(database))
            put(IxriRex::class, IxriRexChangeWriter(database))
            put(Deck2::class, Deck2ChangeHandler(database))
            put(RenmeDor::class, RenmeDorSaver(database, json))
        }

    override fun execute() {
        val events = ChangeEvents.Change.pendingChanges()
        if (events.isEmpty()) {
            return
        }

        // Runs on the IO dispatcher in GlobalScope, detached from the caller, so an exception from
        // a handler surfaces in this coroutine rather than in execute.
        GlobalScope.launch(Dispatchers.IO) {
            // The whole batch shares one transaction: if any handler throws, SQLDelight rolls back
            // the writes of the earlier events too.
            database.transaction {
                for (event in events) {
                    dispatchEvent(event)
                }
            }
        }
    }

    private fun dispatchEvent(event: ChangeEvents.Change) {
        // The safe call skips events with no registered handler without raising an error.
        handlersByType[event.entityClass()]?.handle(event)
    }
}
