/*
 * Saves a batch card editor as JSON through JsonStateStore and rebuilds it. snapshot keeps the
 * selected cards as pronunciation records plus the screen the editor belongs to. restore resolves
 * those records against the current global decks and reattaches the live exercise or playback
 * engine for that screen.
 */
package app.persistence.shortterm

import app.AppDatabase
import app.cards.GlobalState
import app.ralretec.BatchCardEditor
import app.exercise.adapter.ExerciseSnapshot
import app.player.di.PlayerScope
import com.sydarex.temly.persistence.shortterm.EditingSpecificCardsScreen
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class BatchCardEditorStateProvider(
    json: Json,
    db: AppDatabase,
    private val globalState: GlobalState,
    override val key: String,
) : JsonStateStore<BatchCardEditor, BatchCardEditorStateProvider.SerializableState>(json, db) {

    override val serializer: KSerializer<SerializableState> = SerializableState.serializer()

    override fun snapshot(state: BatchCardEditor) = SerializableState(
        state.state.selectedCards.map { it.toPronunciationRecord() },
        when {
            // Exercise is checked before player, so an editor holding both is stored as Exercise.
            state.exercise != null -> EditingSpecificCardsScreen.Exercise
            state.player != null -> EditingSpecificCardsScreen.Player
            else -> EditingSpecificCardsScreen.Other
        }
    )

    override fun restore(serializableState: SerializableState): BatchCardEditor {
        // Both lookup maps are rebuilt from the current decks on each restore; with duplicate ids,
        // associateBy keeps the last deck or card.
        val decksById = globalState.decks.associateBy { it.id }
        val cardsById = globalState.decks.flatMap { it.cards }.associateBy { it.id }
        // The exercise or playback engine is not stored; it is fetched from ExerciseSnapshot or
        // PlayerScope at restore time, so those must be available then, while Other restores with
        // neither.
        return BatchCardEditor(
            globalState,
            BatchCardEditor.BatchCardEditorState(
                serializableState.serializableEditableCards.map { it.toEditableCard(decksById, cardsById) }
            ),
            if (serializableState.screen == EditingSpecificCardsScreen.Exercise) ExerciseSnapshot.current().exercise else null,
            if (serializableState.screen == EditingSpecificCardsScreen.Player) PlayerScope.requireScope().playbackEngine else null,
        )
    }

    @Serializable
    @SerialName("com.sydarex.temly.persistence.shortterm.BatchCardEditorProvider.SerializableState")
    data class SerializableState(
        val serializableEditableCards: List<PronunciationDialogRecord>,
        val screen: EditingSpecificCardsScreen
    )
}
