package app.pronunciation.language

import app.core.base.Action
import app.core.base.Navigator
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.deck.settings.FavoriteLanguagesStore

/**
 * Handles the pronunciation screen: Selected and Chosen set the question and the answer language,
 * Idle, Loading and Refreshing switch speaking the question, the answer and the text in brackets,
 * Opened and Closed add a language to the favourites and take it out, Empty closes the tip.
 */
class PronunciationController(
    private val pronunciationEditor: FavoriteLanguagesStore,
    private val screenState: TipFlowMaker,
    private val favorites: FavoriteLanguagesFlowMaker,
    navigator: Navigator,
    private val longTermStateSaver: Action,
    private val screenStateHolder: StateHolder<TipFlowMaker>,
) : BaseStore<LanguageState, Nothing>() {

    override fun onActive() {
        longTermStateSaver.execute()
        screenStateHolder.setState(screenState)
    }

    override fun handleEvent(event: LanguageState) {
        when (event) {
            is LanguageState.Selected -> pronunciationEditor.setSecondLocale(event.language)
            is LanguageState.Chosen -> pronunciationEditor.setFirstLocale(event.language)
            LanguageState.Idle -> pronunciationEditor.toggleSecondFlag()
            LanguageState.Loading -> pronunciationEditor.toggleFirstFlag()
            LanguageState.Refreshing -> pronunciationEditor.toggleThirdFlag()
            is LanguageState.Opened -> favorites.favoriteLanguages = favorites.favoriteLanguages + event.language
            is LanguageState.Closed -> favorites.favoriteLanguages = favorites.favoriteLanguages - event.language
            LanguageState.Empty -> screenState.tip = null
            LanguageState.Failed -> Unit
        }
    }

    fun clear() = dispose()
}
