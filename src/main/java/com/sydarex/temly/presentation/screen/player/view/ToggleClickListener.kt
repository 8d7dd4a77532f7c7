/*
 * Posts Pause when the captured playing flag is true and Skip when it is false, and posts nothing
 * if the fragment has no presenter.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.view.View
import app.player.state.PlayerAction

class ToggleClickListener(private val fragment: PlayerFragment, private val playing: Boolean) :
    View.OnClickListener {
    override fun onClick(view: View) {
        fragment.presenter?.postEvent(if (playing) PlayerAction.Pause else PlayerAction.Skip)
    }
}
