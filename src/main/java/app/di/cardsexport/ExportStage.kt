/*
 * Lists the stages of the export flow, including ready and cancelled, as singleton objects
 * carrying no data.
 */
package app.di.cardsexport

sealed class ExportStage {
    object ReadyStage : ExportStage()

    object WaitingForFileFormatStage : ExportStage()

    object WaitingForDestinationStage : ExportStage()

    object ExportingStage : ExportStage()

    object FinishedStage : ExportStage()

    object CancelledStage : ExportStage()
}
