/*
 * Turns a click on any view it is set on into a back press on the fragment's host activity.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.view.View

class BackButtonListener(private val fragment: PlayerFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        fragment.requireActivity().onBackPressed()
    }
}
