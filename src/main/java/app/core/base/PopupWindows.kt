package app.core.base

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.dpToPx

object PopupWindows {

fun createDarkPopup(content: View): PopupWindow {

    return createPopup(content, R.drawable.background_popup_dark)
}

fun createLightPopup(content: View): PopupWindow {

    return createPopup(content, R.drawable.background_popup_light)
}

/**
 * Default: centred horizontally on the anchor, top edge aligned with the anchor's top.
 */
fun showPopup(popupWindow: PopupWindow, anchor: View, gravity: Int = Gravity.CENTER_HORIZONTAL or Gravity.TOP) {

    val positioner = PopupPositioner(popupWindow, anchor, gravity)

    positioner.show()
}

/**
 * background is a drawable resource id, resolved with the content's context.
 */
private fun createPopup(content: View, background: Int): PopupWindow {

    val popupWindow = PopupWindow(content)

    with (popupWindow) {

        // Wrap content; PopupPositioner reads the size from contentView after layout.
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
