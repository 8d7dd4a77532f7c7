package app.belterex

import app.cards.importer.CardsImporter
import app.core.base.Action
import app.core.base.HelpNavigator
import app.core.presenter.BaseStore
import app.persistence.shortterm.BelteRexConfiguration
import app.persistence.shortterm.BelteRexScreenStateProvider
import com.sydarex.temly.domain.interactor.selrivan.BelteRexEditor
import com.sydarex.temly.presentation.screen.belterex.BelteRexScreenState

/**
 * The CSV format editor's store: each option goes to the editor, and the file being imported is
 * read again with the edited format.
 */
class BelteRexPresenter internal constructor(
    private val editor: BelteRexEditor,
    private val importer: CardsImporter,
    private val screenState: BelteRexScreenState,
    private val navigator: HelpNavigator,
    private val bootstrapper: Action,
    private val configuration: BelteRexConfiguration,
    private val screenStore: BelteRexScreenStateProvider,
) : BaseStore<CsvOption, Nothing>() {

    override fun onActive() {
        bootstrapper.execute()
        configuration.setState(editor.state)
        screenStore.setState(screenState)
    }

    override fun handleEvent(event: CsvOption) {
        editor.apply(event)
        importer.setFormat(editor.state.format)
    }
}
