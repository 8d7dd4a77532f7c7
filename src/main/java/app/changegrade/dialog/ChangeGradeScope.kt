/*
 * Builds and holds the objects for one change-grade dialog. `create` stores the given state under
 * the class's simple name, so that `createScope` can rebuild the scope from storage without one.
 * The handler and items share a single state instance. Releasing the scope disposes the handler.
 */
package app.changegrade.dialog

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.persistence.shortterm.SerializerStateProvider

class ChangeGradeScope private constructor(
    dialogState: ChangeGradeDialogState? = null
) {
    /**
     * Declared before dialogState because properties initialize in order, and the store/restore
     * below needs this provider ready.
     */
    private val stateStore: SerializerStateProvider<ChangeGradeDialogState> =
        SerializerStateProvider(
            serializer = ChangeGradeDialogState.serializer(),
            json = AppContainer.getInstance().json,
            database = AppContainer.getInstance().database,
            key = ChangeGradeDialogState::class.simpleName!!
        )

    // A given state is stored; without one the stored state is restored.
    private val dialogState: ChangeGradeDialogState =
        if (dialogState != null) {
            stateStore.setState(dialogState)
            dialogState
        } else {
            stateStore.getState()
        }

    val handler = ChangeGradeHandler(
        dialogState = this.dialogState,
        longTermStateSaver = AppContainer.getInstance().bootstrapper
    )

    val items = ChangeGradeItems(dialogState = this.dialogState)

    companion object : ScopeHolder<ChangeGradeScope>() {
        // Besides building the scope, this writes the state to storage and registers the scope
        // with the holder.
        fun create(dialogState: ChangeGradeDialogState) = ChangeGradeScope(dialogState).also { scope = it }

        override fun onScopeReleased(diScope: ChangeGradeScope) {
            diScope.handler.dispose()
        }

        // Builds the scope with no state, so its state is read back from storage; this expects
        // `create` to have stored one earlier.
        override fun createScope(): ChangeGradeScope = ChangeGradeScope()
    }
}
