package app.core.base

import android.annotation.SuppressLint
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.transition.Fade
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import androidx.core.view.ViewCompat
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.dpToPxInt

/**
 * Positions a popup relative to an anchor according to the gravity,
 * keeping it inside the visible display frame of the anchor's window.
 */
class PopupPositioner(
    private val popupWindow: PopupWindow,
    private val anchor: View,
    private val gravity: Int
) : View.OnLayoutChangeListener
{

    // Last offset passed to update; starts at (0,0), matching showAtLocation in show.
    private val popupOffset : Point = Point()

    companion object {

        // Minimum gap in pixels kept between the popup and the window edges.
        private val MARGIN = dpToPxInt(8)

    }

    @SuppressLint("RtlHardcoded")
    private fun computeHorizontalPosition(x: Int): Int {

        var result = x

        // Resolves START/END against the anchor's layout direction, so START becomes LEFT in LTR
        // and RIGHT in RTL.
        val gravityHorizontal = Gravity.getAbsoluteGravity(gravity, anchor.layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK

        // Any value other than LEFT or RIGHT, including none, centres the popup on the anchor.
        when(gravityHorizontal) {

            Gravity.LEFT -> return result

            // Right edges aligned; e.g. anchor width 200, popup 80 gives x + 120.
            Gravity.RIGHT -> result += anchor.width - getPopupWidth()

            else -> result += (anchor.width / 2) - (getPopupWidth() / 2)

        }

        return result
    }

    private fun computeVerticalPosition(y: Int): Int {

        var result = y

        // Vertical gravity has no start/end form, so no layout-direction resolution is needed.
        val gravityVertical = gravity and Gravity.VERTICAL_GRAVITY_MASK

        // Any value other than TOP or BOTTOM, including none, centres vertically on the anchor.
        when(gravityVertical) {

            Gravity.TOP -> return result

            Gravity.BOTTOM -> result += anchor.height - getPopupHeight()

            else -> result += (anchor.height / 2) - (getPopupHeight() / 2)

        }

        return result
    }

    // Order matters: the oversize checks come first, so a popup wider than the window is not
    // pushed by MARGIN.
    private fun clampX(windowBounds: Rect, x: Int): Int {

        var minX = computeHorizontalPosition(x)

        if (getPopupWidth() >= windowBounds.width()) {  // If the popup is not narrower than the window then we just put it at zero

            minX = 0

        } else if (getPopupWidth() >= windowBounds.width() - MARGIN * 2) {  // If the popup width is nearly the window width we center it

            // E.g. window width 1080, popup 1070: 540 - 535 = 5.
            minX = windowBounds.width() / 2 - getPopupWidth() / 2

        } else if (minX < MARGIN) {  // The left is cut off

            minX = MARGIN

        } else if (minX + getPopupWidth() > windowBounds.right - MARGIN) {  // The right is cut off

            minX = windowBounds.right - MARGIN - getPopupWidth()

        }

        return minX
    }

    // Same rules as clampX, applied to heights.
    private fun clampY(windowBounds: Rect, y: Int): Int {

        var minY = computeVerticalPosition(y)

        if (getPopupHeight() >= windowBounds.height()) {   // If the popup is not lower than the window then we just put it at zero

            minY = 0

        } else if (getPopupHeight() >= windowBounds.height() - MARGIN * 2) {  // If the popup height is nearly the window height we center it

            minY = windowBounds.height() / 2 - getPopupHeight() / 2

        } else if (minY < MARGIN) {   // If it is off the top of the screen

            minY = MARGIN

        } else if (minY + getPopupHeight() > windowBounds.bottom - MARGIN) { // If it is off the bottom of the screen

            minY = windowBounds.bottom - MARGIN - getPopupHeight()

        }

        return minY
    }

    private fun onNextLayout(view: View, action: () -> Unit) {

        view.viewTreeObserver.addOnGlobalLayoutListener(OneShotLayoutListener(view, action))
    }

    // Zero until contentView has been laid out, so positions computed earlier ignore the popup
    // size.
    private fun getPopupHeight() = popupWindow.contentView.height

    private fun getPopupWidth() = popupWindow.contentView.width

    // Any layout change of the popup content or the anchor repositions the popup.
    internal fun registerListeners() {

        popupWindow.contentView.addOnLayoutChangeListener(this)

        anchor.addOnLayoutChangeListener(this)

        // Replaces any dismiss listener set earlier on popupWindow.
        popupWindow.setOnDismissListener {
            popupWindow.contentView.removeOnLayoutChangeListener(this)
            anchor.removeOnLayoutChangeListener(this)
        }
    }

    /**
     * Update position of the [popupWindow].
     */
    internal fun updatePosition() {

        val windowBounds = Rect()

        anchor.getWindowVisibleDisplayFrame(windowBounds)

        val anchorLoc = IntArray(2)

        anchor.getLocationOnScreen(anchorLoc)

        val anchorX = anchorLoc[0]
        val anchorY = anchorLoc[1]

        val clampedX = clampX(windowBounds, anchorX)
        val clampedY = clampY(windowBounds, anchorY)

        // onLayoutChange calls this on every layout; an unchanged offset skips update.
        if (popupOffset.x != clampedX || popupOffset.y != clampedY) {

            popupOffset.x = clampedX
            popupOffset.y = clampedY

            // Passes the popup's own width and height, so only the position changes.
            popupWindow.update(clampedX, clampedY, popupWindow.width, popupWindow.height)

            // Pivot only matters on API 23+, where show sets enterTransition and exitTransition.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                popupWindow.contentView?.parent?.let { popupViewRoot ->

                    if (popupViewRoot is View) {

                        // Anchor centre in popup-local coordinates; e.g. anchor x 100, width 40,
                        // popup x 60 gives pivotX 60.
                        popupViewRoot.pivotX = anchorX + anchor.width / 2f - clampedX
                        popupViewRoot.pivotY = anchorY + anchor.height / 2f - clampedY
                    }
                }
            }
        }
    }

    /**
     * Register listeners, update position and show the popup.
     */
    fun show() {

        val popupWindow = popupWindow

        val anchor = anchor

        // Otherwise the anchor's size and location may be stale, so showing waits for its next
        // layout.
        if (ViewCompat.isLaidOut(anchor) && !anchor.isLayoutRequested) {

            val contentView = popupWindow.contentView

            // Position the popup and track layout changes once its content has been laid out
            contentView.viewTreeObserver.addOnGlobalLayoutListener(PopupShowListener(contentView, this))

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                popupWindow.enterTransition = PopupEnterTransition()
                popupWindow.exitTransition = Fade()

            } else {

                popupWindow.animationStyle = R.style.Animation_Popup_Before_23_API
            }

            // Shown at (0,0) of the root; PopupShowListener moves it once the content has a size.
            popupWindow.showAtLocation(anchor.rootView, Gravity.NO_GRAVITY, 0, 0)

        } else {

            // Show the popup after the next layout of the anchor
            val layoutChangeListener = object : View.OnLayoutChangeListener {

                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {

                    // Removed on first call, so the popup is shown only once.
                    view.removeOnLayoutChangeListener(this)

                    val contentView = popupWindow.contentView

                    // Position the popup and track layout changes once its content has been laid out
                    contentView.viewTreeObserver.addOnGlobalLayoutListener(PopupShowListener(contentView, this@PopupPositioner))

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        popupWindow.enterTransition = PopupEnterTransition()
                        popupWindow.exitTransition = Fade()

                    } else {

                        popupWindow.animationStyle = R.style.Animation_Popup_Before_23_API
                    }

                    popupWindow.showAtLocation(this@PopupPositioner.anchor.rootView, Gravity.NO_GRAVITY, 0, 0)
                }
            }

            anchor.addOnLayoutChangeListener(layoutChangeListener)

            return
        }
    }

    // Fires for both the anchor and the content view, as registered in registerListeners.
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        updatePosition()
    }

}
