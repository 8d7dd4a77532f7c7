/*
 * Builds popup windows around a content view with a dark or light background and shows them at an
 * anchor through a PopupPositioner. createPopup sets wrap-content size, elevation, outside-touch
 * dismissal and focus. showPopup leaves placement and timing to the positioner. showObservedPopup
 * ties a coroutine and a caller-held reference to the popup's lifetime through the content's
 * detach from its window.
 */
package app.core.base

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.dpToPx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object PopupWindows {

fun createDarkPopup(content: View): PopupWindow {

    return createPopup(content, R.drawable.background_popup_dark)
}

fun createLightPopup(content: View): PopupWindow {

    return createPopup(content, R.drawable.background_popup_light)
}

/**
 * With the default gravity the popup is centred horizontally on the anchor, and its top lines up
 * with the anchor's top.
 */
fun showPopup(popupWindow: PopupWindow, anchor: View, gravity: Int = Gravity.CENTER_HORIZONTAL or Gravity.TOP) {

    val positioner = PopupPositioner(popupWindow, anchor, gravity)

    positioner.show()
}

/**
 * Shows [content] in a dark popup at [anchor], kept through [keep] while it is shown, and runs
 * [observe] in [scope] until the popup is dismissed.
 */
fun showObservedPopup(scope: CoroutineScope, anchor: View, content: View, keep: (PopupWindow?) -> Unit, observe: suspend CoroutineScope.() -> Unit) {

    val popup = createDarkPopup(content)
    keep(popup)
    // The job is launched before the popup is shown, so observe may already run while the popup
    // still waits for the anchor's layout.
    val job = scope.launch(block = observe)
    content.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}
        // Detaching ends the popup: the listener removes itself, cancels the observing job and
        // clears the kept reference with null.
        override fun onViewDetachedFromWindow(v: View) {
            v.removeOnAttachStateChangeListener(this)
            job.cancel()
            keep(null)
        }
    })
    showPopup(popup, anchor)
}

private fun createPopup(content: View, background: Int): PopupWindow {

    val popupWindow = PopupWindow(content)

    with (popupWindow) {

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        contentView = content

        this.setBackgroundDrawable(ContextCompat.getDrawable(content.context, background))

        elevation = dpToPx(20f)

        isOutsideTouchable = true

        isFocusable = true
    }

    return popupWindow
}
}
