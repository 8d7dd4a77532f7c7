package app.core.base

/**
 * Another name of Action: AppContainer.bootstrapper, which writes the pending changes.
 */
typealias StartupTask = Action
