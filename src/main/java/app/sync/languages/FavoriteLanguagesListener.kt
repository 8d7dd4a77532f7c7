/*
 * Stores the favorite language set as one encoded value row: a favoriteLanguages change is encoded
 * by LocaleCodec and inserted under the fixed id that FavoriteLanguagesLoader reads back.
 */
package app.sync.languages

import app.db.AppDatabase
import app.db.LocaleCodec
import app.diff.ChangeEvents.Change
import app.diff.ChangeEvents.Change.ValueChange
import app.pronunciation.language.FavoriteLanguagesFlowMaker
import app.pronunciation.sync.EventHandler
import java.util.Locale

class FavoriteLanguagesListener(database: AppDatabase) : EventHandler {

    private val store = database.valueQueries

    override fun handle(change: Change) {
        when (change) {
            is ValueChange<*> -> when (change.property) {
                FavoriteLanguagesFlowMaker::favoriteLanguages ->
                    store.insert(Id, LocaleCodec.encode(change.value as Set<Locale>))
            }
        }
    }

    private companion object {
        /**
         * Must stay equal to the id in FavoriteLanguagesLoader.
         */
        const val Id = 21L
    }
}
