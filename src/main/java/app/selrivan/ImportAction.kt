package app.selrivan

/**
 * Events posted to SelriVanController. Only OpenCardsFile carries data: the id of the cards
 * file to open.
 */
sealed class ImportAction {
    object Start : ImportAction()
    object Finish : ImportAction()

    object Cancel : ImportAction()
    object Close : ImportAction()
    object Confirm : ImportAction()
    object Back : ImportAction()
    object FixErrors : ImportAction()
    object ImportIgnoringErrors : ImportAction()

    object Retry : ImportAction()
    class OpenCardsFile(val cardsFileId: Long) : ImportAction()
}
