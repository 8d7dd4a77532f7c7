/*
 * Builds and holds the objects of the import flow. All of them are wired to one importer state and
 * one CardsImporter, so the controller and the view models share the same data. A scope comes
 * either from the no-argument createScope, which reads state from FileImportScreenStateProvider
 * and SelriVanAssets, or from create, which takes the state as arguments. Per-file view models are
 * built on demand for an import id. When the holder releases the scope, onScopeReleased tears down
 * the long-lived members.
 */
package app.selrivan

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.cards.importer.CardsImporter
import app.cards.importer.CardsImporter.CardsImporterState
import app.selrivan.state.ImportViewModel
import app.selrivan.state.errors.DeckSelectionStateViewModel
import app.selrivan.state.errors.DeckSelectionViewModel
import app.selrivan.state.errors.charset.CharsetSelectionViewModel
import app.cards.importer.events.CardsImporterEventHandler
import app.persistence.shortterm.SelriVanAssets
import app.persistence.shortterm.FileImportScreenStateProvider
import com.sydarex.temly.presentation.screen.selrivan.SelriVanController
import com.sydarex.temly.presentation.screen.selrivan.cardsfile.CardsFileViewModel
import com.sydarex.temly.presentation.screen.selrivan.cardsfile.cards.ImportedCardsViewModel
import com.sydarex.temly.presentation.screen.selrivan.cardsfile.sourcetext.ImportedTextEditorViewModel
import com.sydarex.temly.presentation.screen.selrivan.cardsfile.sourcetext.fileformat.FileFormatViewModel

/**
 * A null argument is replaced by state read from the providers built below, so each argument can
 * be given on its own.
 */
class SelriVanScope private constructor(
    screenState: ImportState? = null,
    cardsImporterState: CardsImporterState? = null
) {

    private val sourceTextModel = FileImportScreenStateProvider(
        AppContainer.getInstance().json,
        AppContainer.getInstance().database
    )
    /**
     * Property initialisers run top to bottom, so sourceTextModel has to be declared above this
     * line to be set when it is read here.
     */
    private val initialState = screenState ?: sourceTextModel.getState()

    private val selriVanAssets =
        SelriVanAssets(
            AppContainer.getInstance().json,
            AppContainer.getInstance().database,
            AppContainer.getInstance().globalState,
            AppContainer.getInstance().cardDefaults
        )
    private val cardsImporterState = cardsImporterState ?: selriVanAssets.getCardsImporterState()

    /**
     * Inside initialisers the plain name refers to the possibly null constructor parameter, so
     * this. is needed to get the resolved property.
     */
    val cardsImporter = CardsImporter(
        this.cardsImporterState,
        AppContainer.getInstance().globalState,
        AppContainer.getInstance().cardDefaults
    )
    val selriVanController = SelriVanController(
        cardsImporter,
        AppContainer.getInstance().navigator,
        AppContainer.getInstance().globalState,
        AppContainer.getInstance().bootstrapper,
        selriVanAssets
    )
    val errorsProvider = ImportErrorsProvider(this.cardsImporterState)
    val importViewModel = ImportViewModel(
        cardsImporter,
        AppContainer.getInstance().navigator,
        initialState,
        AppContainer.getInstance().bootstrapper,
        selriVanAssets,
        sourceTextModel
    )

    val sourceFormatViewModel = CardsImporterEventHandler(
        cardsImporter,
        AppContainer.getInstance().bootstrapper,
        selriVanAssets
    )
    val deckSelectionViewModel = DeckSelectionViewModel(
        cardsImporter,
        AppContainer.getInstance().bootstrapper,
        selriVanAssets
    )
    val deckSelectionStateViewModel = DeckSelectionStateViewModel(
        cardsImporter
    )
    val charsetSelectionViewModel = CharsetSelectionViewModel(
        cardsImporter,
        AppContainer.getInstance().navigator,
        AppContainer.getInstance().bootstrapper,
        selriVanAssets
    )

    /**
     * Each call builds a new view model on the shared importer state. These per-id models are not
     * among the members released in onScopeReleased.
     */
    fun createCardsFileViewModel(importId: Long): CardsFileViewModel {
        return CardsFileViewModel(importId, cardsImporterState, AppContainer.getInstance().globalState)
    }

    fun createFileFormatViewModel(importId: Long): FileFormatViewModel {
        return FileFormatViewModel(importId, cardsImporterState, AppContainer.getInstance().cardDefaults)
    }

    fun createImportedCardsViewModel(importId: Long): ImportedCardsViewModel {
        return ImportedCardsViewModel(importId, cardsImporterState)
    }

    fun createImportedTextEditorViewModel(importId: Long): ImportedTextEditorViewModel {
        return ImportedTextEditorViewModel(importId, cardsImporterState)
    }

    companion object :
        ScopeHolder<SelriVanScope>() {
        override fun createScope(): SelriVanScope {
            return SelriVanScope()
        }

        fun createScope(
            screenState: ImportState,
            cardsImporterState: CardsImporterState
        ): SelriVanScope {
            return SelriVanScope(screenState, cardsImporterState)
        }

        /**
         * Unlike createScope, this also stores the new scope in the holder's scope property.
         */
        fun create(screenState: ImportState, cardsImporterState: CardsImporterState) =
            createScope(screenState, cardsImporterState).also { scope = it }

        override fun onScopeReleased(diScope: SelriVanScope) {
            // Releases the controller and the five view models built at construction. The
            // CardsImporter itself gets no cleanup call here.
            diScope.selriVanController.onCleared()
            diScope.importViewModel.onCleared()
            diScope.sourceFormatViewModel.dispose()
            diScope.deckSelectionViewModel.onCleared()
            diScope.deckSelectionStateViewModel.release()
            diScope.charsetSelectionViewModel.onCleared()
        }
    }
}
