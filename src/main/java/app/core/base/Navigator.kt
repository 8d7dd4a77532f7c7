package app.core.base

/**
 * Another name of the app's navigator (AppContainer.navigator).
 */
typealias Navigator = HelpNavigator
