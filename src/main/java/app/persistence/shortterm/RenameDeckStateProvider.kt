package app.persistence.shortterm

/**
 * Another name of RenameDeckDialogStateProvider (RenameDeckScope).
 */
typealias RenameDeckStateProvider = RenameDeckDialogStateProvider
