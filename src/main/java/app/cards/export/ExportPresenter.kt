package app.cards.export

import app.cards.GlobalState
import app.core.base.StartupTask
import app.core.presenter.BaseStore
import app.export.CardExporter
import app.persistence.shortterm.ExportSettings

/**
 * Takes the export screen's results: the chosen file format, then one file per deck, which it
 * writes with CardExporter. Every change of the flow is saved, so a recreated screen resumes it.
 */
class ExportPresenter(
    private val cardExporter: CardExporter,
    private val flow: ExportFlow,
    private val globalState: GlobalState,
    private val bootstrapper: StartupTask,
    private val exportSettings: ExportSettings,
) : BaseStore<ExportResult, Nothing>() {

    override fun handleEvent(event: ExportResult) {
        when (event) {
            is ExportResult.FormatSelected -> {
                flow.fileFormat = event.fileFormat
                flow.stage = Stage.WaitingForDestination
            }
            is ExportResult.FilesCreated -> {
                flow.stage = Stage.Exporting
                val fileFormat = flow.fileFormat!!
                val (exported, failed) = event.filesCreationResult.partition { file ->
                    val deck = flow.decks.first { it.name == file.deckName }
                    file.outputStream != null && cardExporter.export(deck, fileFormat, file.outputStream)
                }
                flow.stage = Stage.Finished(exported.map { it.deckName }, failed.map { it.deckName })
            }
        }
    }

    override fun onActive() {
        exportSettings.setState(flow)
    }
}
