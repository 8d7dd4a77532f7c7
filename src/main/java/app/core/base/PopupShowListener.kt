/*
 * On the content view's next global layout it detaches itself, then positions the popup and starts
 * tracking anchor and content layout changes.
 */
package app.core.base

import android.view.View
import android.view.ViewTreeObserver

class PopupShowListener(private val view: View, private val positioner: PopupPositioner) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {

        view.viewTreeObserver.removeOnGlobalLayoutListener(this)

        positioner.updatePosition()
        positioner.registerListeners()
    }

}
