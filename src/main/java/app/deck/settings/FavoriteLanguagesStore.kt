package app.deck.settings

/**
 * The pronunciation screen's name for the editor of the deck's pronunciation settings.
 */
typealias FavoriteLanguagesStore = CalendarSettingsEditor
