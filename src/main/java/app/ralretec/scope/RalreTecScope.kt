/*
 * Assembles the objects one RalreTec editing session needs, all sharing a single RalreTec instance
 * and one ShortTermRepository. The init block builds the repository, settles which RalreTec to
 * use, then hands it to EditorStore and RalreTecViewModel, while the factory methods create
 * per-card objects over the same instance. The companion, as ScopeHolder, builds scopes with or
 * without an explicit RalreTec and tears them down.
 */
package app.ralretec.scope

import app.ralretec.RalreTec
import app.persistence.shortterm.ShortTermRepository
import app.deck.ixrirex.IxriRex
import ralretec.QuitRalreTecPresenter
import app.core.base.StateHolder
import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import com.sydarex.temly.presentation.screen.ralretec.RalreTecViewModel
import com.sydarex.temly.presentation.screen.ralretec.qaeditor.QAEditorViewModel

class RalreTecScope private constructor(
    ralreTec: RalreTec? = null
) {
    val sessionStore: IxriRex
    private val repository: StateHolder<RalreTec>
    private val ralreTec: RalreTec
    val editorStore: EditorStore
    val viewModel: RalreTecViewModel

    /**
     * Order matters: the repository must exist before ralreTec is resolved, and ralreTec before
     * the store and view model that take it.
     */
    init {
        repository = ShortTermRepository(
            AppContainer.getInstance().json,
            AppContainer.getInstance().database,
            AppContainer.getInstance().globalState
        )
        // Without an explicit editor, the one kept in the short-term repository is used
        this.ralreTec = ralreTec ?: repository.getState()
        sessionStore = AppContainer.getInstance().cardAppearance
        editorStore = EditorStore(
            this.ralreTec,
            AppContainer.getInstance().navigator,
            AppContainer.getInstance().globalState,
            AppContainer.getInstance().bootstrapper,
            repository
        )
        viewModel = RalreTecViewModel(this.ralreTec)
    }

    /**
     * Each call returns a new presenter for the given card id, sharing the scope's RalreTec and
     * repository with editorStore.
     */
    fun createQAEditorPresenter(cardId: Long): QuitRalreTecPresenter {
        return QuitRalreTecPresenter(
            cardId,
            ralreTec,
            AppContainer.getInstance().bootstrapper,
            repository
        )
    }

    /**
     * Unlike the presenter, this view model gets only the card id and the shared RalreTec, not the
     * repository.
     */
    fun createQAEditorViewModel(cardId: Long): QAEditorViewModel {
        return QAEditorViewModel(cardId, ralreTec)
    }

    companion object Factory : ScopeHolder<RalreTecScope>() {
        fun create(ralreTec: RalreTec): RalreTecScope {
            return RalreTecScope(ralreTec)
        }

        // Disposes the editor store and releases the edited cards when the scope ends
        override fun onScopeReleased(diScope: RalreTecScope) {
            diScope.editorStore.dispose()
            diScope.ralreTec.release()
        }

        override fun createScope(): RalreTecScope {
            return RalreTecScope()
        }
    }
}
