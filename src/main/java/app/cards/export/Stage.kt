package app.cards.export

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * These explicit serial names set the stored type discriminator independently of this class's
 * package and name. Changing any of them stops previously saved stages from deserializing.
 */
@Serializable
@SerialName("com.sydarex.temly.presentation.screen.cardsexport.Stage")
sealed class Stage {
    /** Waiting for the user to select the exported file format */
    @Serializable
    @SerialName("com.sydarex.temly.presentation.screen.cardsexport.Stage.WaitingForFileFormat")
    object WaitingForFileFormat : Stage()

    /**
     * Waiting for the user to select the destination location of the new exported file.
     */
    @Serializable
    @SerialName("com.sydarex.temly.presentation.screen.cardsexport.Stage.WaitingForDestination")
    object WaitingForDestination : Stage()

    /** Exporting the decks to the file. */
    @Serializable
    @SerialName("com.sydarex.temly.presentation.screen.cardsexport.Stage.Exporting")
    object Exporting : Stage()

    /** Exporting has finished */
    @Serializable
    @SerialName("com.sydarex.temly.presentation.screen.cardsexport.Stage.Finished")
    class Finished(
        val exportedDeckNames: List<String>,
        val failedDeckNames: List<String>,
    ) : Stage()
}
