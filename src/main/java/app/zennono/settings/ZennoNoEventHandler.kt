/*
 * Store that handles settings events. Gesture bindings are written into the shared preference, and
 * Reset opens a help article through the navigator. When the store becomes active, it runs the
 * injected action.
 */
package app.zennono.settings

import app.core.base.Action
import app.core.base.HelpNavigator
import app.core.presenter.BaseStore
import app.help.state.HelpArticleState
import app.help.state.HelpDiScope
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle

class ZennoNoEventHandler(private val zennoNoPreference: ZennoNoPreference,
                              private val navigator: HelpNavigator,
                              private val longTermStateSaver: Action)
    : BaseStore<ZennoNoEvent, Nothing>()
{
    override fun onActive() {
        longTermStateSaver.execute()
    }

    override fun handleEvent(event: ZennoNoEvent) {
        when(event) {
            is ZennoNoEvent.GestureBinding -> zennoNoPreference.keyGestureMap = zennoNoPreference.keyGestureMap.toMutableMap().apply {
                this[event.keyGesture] = event.keyGestureAction
            }

            ZennoNoEvent.Reset -> navigator.openHelpArticle {
                // Builds a new help scope whose state points at the ZennoNo article.
                HelpDiScope.create(HelpArticleState(HelpArticle.ZennoNo))
            }
        }
    }
}
