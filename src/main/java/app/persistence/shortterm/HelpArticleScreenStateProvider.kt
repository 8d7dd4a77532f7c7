/*
 * Maps help article screen state to a serializable wrapper and back for a JsonStateStore built on
 * the given Json and database, carrying only the current article unchanged both ways.
 */
package app.persistence.shortterm

import app.AppDatabase
import app.help.state.HelpArticleState
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class HelpArticleScreenStateProvider(
    json: Json,
    database: AppDatabase,
    override val key: String = HelpArticleState::class.simpleName!!,
) :
    JsonStateStore<HelpArticleState, HelpArticleScreenStateProvider.SerializableState>(json, database) {

    @Serializable
    data class SerializableState(val currentArticle: HelpArticle)

    override val serializer: KSerializer<SerializableState> = SerializableState.serializer()

    override fun toState(serializableState: SerializableState): HelpArticleState {
        return HelpArticleState(serializableState.currentArticle)
    }

    override fun toSerializable(state: HelpArticleState): SerializableState {
        return SerializableState(state.currentArticle)
    }

}
