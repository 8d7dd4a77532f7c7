/*
 * Reads the encoded favorite language row by its fixed id and builds a FavoriteLanguagesFlowMaker
 * from the decoded set.
 */
package app.sync.languages

import app.core.base.StateProvider
import app.db.AppDatabase
import app.db.LocaleCodec
import app.pronunciation.language.FavoriteLanguagesFlowMaker

class FavoriteLanguagesLoader(private val database: AppDatabase) : StateProvider<FavoriteLanguagesFlowMaker> {

    override fun getState(): FavoriteLanguagesFlowMaker {
        val value = database.valueQueries
                .getById(Id)
                .executeAsOneOrNull()
        // A missing row or a null value yields an empty set.
        return FavoriteLanguagesFlowMaker(value?.value?.let (LocaleCodec::decode) ?: setOf())
    }

    private companion object {
        const val Id = 21L
    }
}
