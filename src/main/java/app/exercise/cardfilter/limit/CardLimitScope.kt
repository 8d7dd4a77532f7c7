/*
 * Builds the card limit dialog's objects around one CardLimitDialogState shared by the presenter
 * and the view model, taken from the caller of create or, when the holder builds the scope through
 * createScope, from the short-term store that is also given to the presenter.
 */
package app.exercise.cardfilter.limit

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.persistence.shortterm.CardLimitDialogStateProvider
import com.sydarex.temly.presentation.screen.cardfilterforexercise.cardlimit.CardLimitViewModel

/** Предоставляет все компоненты для диалогового окна ограничения количества карт. */
class CardLimitScope private constructor(dialogState: CardLimitDialogState? = null) {
  private val cardLimitStore = CardLimitDialogStateProvider(
    AppContainer.getInstance().json,
    AppContainer.getInstance().database
  )

  private val dialogState: CardLimitDialogState = dialogState ?: cardLimitStore.getState()

  val presenter = CardLimitPresenter(
    cardFilter = AppContainer.getInstance().globalState.cardFilter,
    dialogState = this.dialogState,
    dialogStateProvider = cardLimitStore,
    cardFilterWriter = AppContainer.getInstance().bootstrapper
  )
  internal val viewModel = CardLimitViewModel(this.dialogState)

  /**
   * Lets callers destructure the scope as (presenter, viewModel).
   */
  operator fun component1() = presenter
  internal operator fun component2() = viewModel

  companion object : ScopeHolder<CardLimitScope>() {
    override fun onScopeReleased(diScope: CardLimitScope) {
      diScope.presenter.dispose()
    }

    override fun createScope(): CardLimitScope = CardLimitScope()

    /**
     * Called from the filter presenter's openCardLimit lambda with a state whose text is "100"
     * when the stored limit is -1.
     */
    fun create(dialogState: CardLimitDialogState): CardLimitScope = CardLimitScope(dialogState).also { scope = it }
  }
}
