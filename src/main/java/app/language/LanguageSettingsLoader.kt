/*
 * Reads both stored language locales in one query and turns them into the language state; a key
 * with no row yields a null language.
 */
package app.language

import app.AppDatabase
import app.core.base.StateProvider
import app.db.localeCodec
import com.sydarex.temly.presentation.common.SpeakerImpl

internal class LanguageSettingsLoader(
    private val database: AppDatabase
) : StateProvider<SpeakerImpl.LanguageState> {

    override fun getState(): SpeakerImpl.LanguageState {
        // 22 and 23 are the stored keys of the two languages
        val mapped = database.valueQueries.getByIds(listOf(22L, 23L))
            .executeAsList().associate { it.key to it.value }
        // The rows are looked up by key after associate, so the order in which the query returns
        // them does not matter.
        val language1 = mapped[22L]?.let { localeCodec.decode(it) }
        val language2 = mapped[23L]?.let { localeCodec.decode(it) }
        return SpeakerImpl.LanguageState(language1, language2)
    }
}
