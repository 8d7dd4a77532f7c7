/*
 * Posts Unlock when the captured flag is true and Open when it is false, and posts nothing if the
 * fragment has no presenter.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.view.View
import app.player.state.PlayerAction

class RepeatToggleClickListener(
    private val fragment: PlayerFragment,
    private val enabled: Boolean
) : View.OnClickListener {

    override fun onClick(view: View) {
       fragment.presenter?.postEvent(if (enabled) PlayerAction.Unlock else PlayerAction.Open)
    }
}
