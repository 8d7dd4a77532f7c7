/*
 * Applies editor text events to a RalreTec session only while the session's current card matches
 * cardId. onActive first runs the long-term state saver, then publishes the session through
 * ralreTecProvider.
 */
package ralretec

import app.ralretec.RalreTec
import app.core.base.Action
import app.core.base.StateHolder
import app.core.presenter.BaseStore

class QuitRalreTecPresenter(
    private val cardId: Long,
    private val ralreTec: RalreTec,
    private val longTermStateSaver: Action,
    private val ralreTecProvider: StateHolder<RalreTec>,
) : BaseStore<EditorEvent, Nothing>() {

    // True when the editor no longer shows the card this presenter was created for.
    private fun isCardChanged(): Boolean {
        val sessionConfig = ralreTec.config
        // An out-of-range currentPosition yields null, which never equals cardId, so it counts as
        // a changed card.
        return sessionConfig.editableCards.getOrNull(sessionConfig.currentPosition)?.card?.id != cardId
    }

    override fun onActive() {
        longTermStateSaver.execute()
        ralreTecProvider.setState(ralreTec)
    }

    override fun handleEvent(event: EditorEvent) {
        when (event) {

            is EditorEvent.TextChanged -> {
                if (isCardChanged()) return

                ralreTec.updateText(event.text)
            }

            is EditorEvent.TextSubmitted -> {
                if (isCardChanged()) return

                ralreTec.submitText(event.text)
            }

        }
    }

}
