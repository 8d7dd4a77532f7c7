/*
 * Lists the ways a rename-deck dialog can be opened, in a form kotlinx.serialization can encode;
 * only the two existing-deck cases carry a deckId.
 */
package app.persistence.shortterm

import kotlinx.serialization.Serializable

@Serializable
sealed class SerializableRenameDeckDialogPurpose {
    @Serializable class ToRenameExistingDeck(val deckId: Long): SerializableRenameDeckDialogPurpose()
    @Serializable class ToRenameExistingDeckOnHomeScreen(val deckId: Long): SerializableRenameDeckDialogPurpose()
    /**
     * These objects hold no data, so each is encoded by its type alone.
     */
    @Serializable object ToCreateNewDeck: SerializableRenameDeckDialogPurpose()
    @Serializable object ToCreateNewForTalteNo: SerializableRenameDeckDialogPurpose()
    @Serializable object ToRenameNewDeckForFileImport: SerializableRenameDeckDialogPurpose()
}
