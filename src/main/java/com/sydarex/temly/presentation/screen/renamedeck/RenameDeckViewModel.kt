/*
 * Backs a rename-deck dialog by turning each change of the typed name in the dialog state into a
 * name-check result, validated against the global state.
 */
package com.sydarex.temly.presentation.screen.renamedeck

import app.cards.GlobalState
import app.ui.renamedeck.RenameDeckDialogState
import com.sydarex.temly.domain.entity.NameCheckResult
import app.deck.validation.DeckNameValidator
import app.core.base.BusinessLogicDispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class RenameDeckViewModel(
    private val dialogState: RenameDeckDialogState,
    private val globalState: GlobalState,
) {
    /**
     * Read from the dialog state on each access, so it gives the current text without collecting a
     * flow.
     */
    val typedDeckName: String get() = dialogState.typedDeckName

    /**
     * Because of flowOn, the name is validated on the business-logic dispatcher, while collectors
     * still receive results in their own context.
     */
    val nameCheckFlow: Flow<NameCheckResult> =
        dialogState
            .flowOf(RenameDeckDialogState::typedDeckName)
            .map { newName -> DeckNameValidator.validate(newName, globalState) }
            .flowOn(BusinessLogicDispatchers.dispatcher)
}
