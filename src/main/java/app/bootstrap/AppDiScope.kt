package app.bootstrap

/**
 * Another name of AppContainer (AppDiScope.get() is AppContainer.getInstance()).
 */
typealias AppDiScope = AppContainer
