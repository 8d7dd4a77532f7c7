/*
 * Runs an action once on a view's next global layout, removing itself first so it never fires
 * again.
 */
package app.core.base

import android.view.View
import android.view.ViewTreeObserver

class OneShotLayoutListener(
    private val view: View,
    private val action: () -> Unit
) : ViewTreeObserver.OnGlobalLayoutListener
{

    override fun onGlobalLayout() {

        view.viewTreeObserver.removeOnGlobalLayoutListener(this)

        action()
    }

}
