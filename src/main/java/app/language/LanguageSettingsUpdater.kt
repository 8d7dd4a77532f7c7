/*
 * Writes changed language locales into the key-value table under the keys LanguageSettingsLoader
 * reads. Only value-change events for language1 or language2 lead to a write; all other events are
 * ignored.
 */
package app.language

import app.AppDatabase
import app.db.localeCodec
import app.diff.ChangeEvents
import app.pronunciation.sync.EventHandler
import com.sydarex.temly.presentation.common.SpeakerImpl
import java.util.Locale

internal class LanguageSettingsUpdater(
    database: AppDatabase
) : EventHandler {
    private val repository = database.valueQueries

    override fun handle(event: ChangeEvents.Change) {
        when (event) {
            is ChangeEvents.Change.ValueChange<*> ->
                when (event.property) {
                    // 22 and 23 are the stored keys of the two languages
                    SpeakerImpl.LanguageState::language1 ->
                        (event.value as Locale?)?.let {
                            // Only a non-null locale is encoded and stored; a null value writes
                            // nothing.
                            repository.insert(
                                22L,
                                localeCodec.encode(it)
                            )
                        }

                    // Handled the same way as language1 but under the second key, so the two
                    // entries are stored independently.
                    SpeakerImpl.LanguageState::language2 ->
                        (event.value as Locale?)?.let {
                            repository.insert(
                                23L,
                                localeCodec.encode(it)
                            )
                        }
                }

            else -> {}
        }
    }
}
