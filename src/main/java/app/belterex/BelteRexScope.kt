/*
 * Builds the object graph for a single BelteRex screen from the app-wide container. A
 * configuration and a screen-state provider, both backed by the container's json and database,
 * supply the stored state. An editor, a presenter and a view model are then wired so that they
 * share one editor state and one screen state. The companion creates scopes either from stored
 * state or from state given by the caller, and it disposes the presenter when a scope is released.
 */
package app.belterex

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.selrivan.SelriVanScope
import app.persistence.shortterm.BelteRexConfiguration
import app.persistence.shortterm.BelteRexScreenStateProvider
import com.sydarex.temly.domain.interactor.selrivan.BelteRexEditor
import com.sydarex.temly.domain.interactor.selrivan.BelteRexEditor.EditorState
import com.sydarex.temly.presentation.screen.belterex.BelteRexScreenState
import com.sydarex.temly.presentation.screen.belterex.BelteRexViewModel

/**
 * DI контейнер для [BelteRexScreen]. Сервисы экземпляры которых требуются только для заданного экрана,
 * могут (должны) быть получены с использованием этого контейнера
 */
class BelteRexScope
  /**
   * Both parameters default to null, and a null argument makes init load that state from its
   * store. So createScope starts from stored state, while newScope uses the instances it is given.
   */
  private constructor(editorState: EditorState? = null, screenState: BelteRexScreenState? = null) {

  private val configuration: BelteRexConfiguration
  private val editorState: EditorState
  private val screenStore: BelteRexScreenStateProvider
  private val screenState: BelteRexScreenState

  val presenter: BelteRexPresenter
  private val editor: BelteRexEditor
  val viewModel: BelteRexViewModel

  init {
    configuration =
        BelteRexConfiguration(
            dispatcher = AppContainer.getInstance().json,
            storage = AppContainer.getInstance().database,
            messaging = AppContainer.getInstance().cardDefaults,
        )

    // This fallback reads from configuration, so it must run after configuration is assigned. The
    // editor and the view model below receive this same instance.
    this.editorState = editorState ?: configuration.getState()
    this.screenStore =
        BelteRexScreenStateProvider(
            json = AppContainer.getInstance().json,
            database = AppContainer.getInstance().database,
        )

    // The presenter and the view model both get this one screen-state object, so changes made
    // through one are visible to the other.
    this.screenState = screenState ?: screenStore.getState()
    // The editor is built before the presenter because the presenter takes it as a constructor
    // argument.
    this.editor = BelteRexEditor(state = this.editorState, messaging = AppContainer.getInstance().cardDefaults)

    // Needs SelriVanScope.requireScope(), so this scope should be created only after a cards
    // import scope exists.
    this.presenter =
        BelteRexPresenter(
            editor = editor,
            importer = SelriVanScope.requireScope().cardsImporter,
            screenState = this.screenState,
            navigator = AppContainer.getInstance().navigator,
            bootstrapper = AppContainer.getInstance().bootstrapper,
            configuration = configuration,
            screenStore = screenStore,
        )

    this.viewModel =
        BelteRexViewModel(
            editorState = this.editorState,
            screenState = this.screenState,
            selriVanStorage = AppContainer.getInstance().cardDefaults,
        )
  }

  companion object Factory : ScopeHolder<BelteRexScope>() {

    override fun createScope(): BelteRexScope {
      return BelteRexScope()
    }

    /**
     * Only the presenter is disposed when a scope is released. The editor and the view model get
     * no cleanup call here.
     */
    override fun onScopeReleased(diScope: BelteRexScope) {
      diScope.presenter.dispose()
    }

    /**
     * Unlike createScope, this loads neither state from storage and uses the caller's instances as
     * they are.
     */
    fun newScope(editorState: EditorState, screenState: BelteRexScreenState): BelteRexScope {
      return BelteRexScope(editorState = editorState, screenState = screenState)
    }
  }
}
