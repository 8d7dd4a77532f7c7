/*
 * A full-size FrameLayout that inflates its child layout on a background coroutine and holds back
 * work until the frame is horizontally on screen. inflateLayout sets ready on the main thread,
 * then either adds the child at once or puts that step at the front of the pending queue.
 * whenReady runs caller actions or queues them. The scroll and layout-change listeners drain the
 * queue once the frame is ready and visible. Scroll listeners are attached to the ViewTreeObserver
 * only while the frame is in a window.
 */
package com.sydarex.temly.presentation.screen.exercise.exercisecard

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.LinkedList

class AsyncCardFrame @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
): FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Filled by findCachedView and emptied only by clearViewCache, so call that after the child
     * hierarchy changes.
     */
    val viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Only successful lookups are stored; a missing id returns null and is searched again on the
     * next call.
     */
    fun findCachedView(id: Int): View? =
        viewCache[id] ?: findViewById<View>(id)?.also { view ->
            viewCache[id] = view
        }

    private val scrollListeners = mutableListOf<ViewTreeObserver.OnScrollChangedListener>()

    init {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        addScrollListener(ViewTreeObserver.OnScrollChangedListener {
            if(ready && isOnScreen())
                runPendingActions()
        })
        addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if(ready && isOnScreen())
               runPendingActions()
        }
    }

    var ready = false
        private set

    /**
     * Action queue to execute on view showing on screen
     */
    private val pendingActions = LinkedList<AsyncCardFrame.() -> Unit>()

    /**
     * Runs actions in insertion order, then clears the queue. The head may be the deferred
     * addView, so later actions see the inflated child.
     */
    private fun runPendingActions() {
        if (pendingActions.isNotEmpty()) {
            pendingActions.forEach {
                it(this)
            }
            pendingActions.clear()
        }
    }

    // True when either end of the view range lies within the screen range
    private fun overlaps(screenRange: IntRange, viewRange: IntRange) =
        screenRange.contains(viewRange.start) || screenRange.contains(viewRange.endInclusive)

    /**
     * Checks the horizontal axis only. With a 1080px-wide display, a frame at x=1000 with width
     * 500 spans 1000..1500, and its start lies in 0..1080, so it counts as on screen. Zero width
     * means the frame is not laid out yet.
     */
    private fun isOnScreen(): Boolean {
        if(this.width == 0)
            return false

        return overlaps(
            0..Resources.getSystem().displayMetrics.widthPixels,
            this.x.toInt()..(this.x + this.width).toInt()
        )
    }

    fun addScrollListener(scrollListener: ViewTreeObserver.OnScrollChangedListener) {
        scrollListeners.add(scrollListener)
        // When the frame is not yet attached, onAttachedToWindow registers the listener later.
        if (isAttachedToWindow) {
            viewTreeObserver.addOnScrollChangedListener(scrollListener)
        }
    }

    fun inflateLayout(layoutId: Int) {
        GlobalScope.launch(Dispatchers.Default) {
            // Passing the frame as parent with attachToRoot false only supplies layout params; the
            // view is added later on the main thread.
            val view = LayoutInflater.from(context).inflate(layoutId, this@AsyncCardFrame, false)
            withContext(Dispatchers.Main.immediate) {
                // Set before the visibility check so that later scroll or layout callbacks can
                // drain the queue.
                ready = true
                if(isOnScreen()) {
                    addView(view)
                    runPendingActions()
                }
                else
                    pendingActions.addFirst {
                        addView(view)
                        view.requestLayout()
                    }
            }
        }
    }

    fun whenReady(action: AsyncCardFrame.() -> Unit) {
        if(ready && isOnScreen()) {
            // Earlier queued actions run first, keeping call order.
            runPendingActions()
            action(this)
        } else {
            pendingActions.add(action)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scrollListeners.forEach {
            viewTreeObserver.addOnScrollChangedListener(it)
        }
    }

    override fun onDetachedFromWindow() {
        // Listeners are removed before super so they come off the same observer they were added
        // to.
        scrollListeners.forEach {
            viewTreeObserver.removeOnScrollChangedListener(it)
        }

        super.onDetachedFromWindow()
    }
}
