/*
 * Draws a horizontal bar whose filled width tracks how far a ViewPager2 has scrolled through its
 * pages. bindViewPager registers a page callback that sets progress directly while scrolling, and
 * an adapter observer that animates progress when the item count changes. Both write the shared
 * progress field through animateProgress, and onDraw reads it. The detach action built at bind
 * time undoes both registrations and stops any running animation.
 */
package com.sydarex.temly.presentation.common.customview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.sydarex.temly.R

class ProgressBarForViewPager2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

  private val paint = Paint().apply {
    color = ContextCompat.getColor(context, R.color.accent)
  }
  /**
   * Fraction of the width to fill, from 0 at the first page to 1 at the last.
   */
  private var progress = 0f
  private var itemCount = 0
  private var currentPosition = 0
  private var detachAction: (() -> Unit)? = null
  private var animator: ValueAnimator? = null

  private fun animateProgress(targetProgress: Float, animate: Boolean) {
    // Cancel first so that a previous animation's update listener cannot overwrite the new value.
    animator?.cancel()
    if (animate) {
      animator = ValueAnimator.ofFloat(progress, targetProgress).apply {
        addUpdateListener {
          progress = it.animatedValue as Float
          invalidate()
        }
        interpolator = DecelerateInterpolator()
        duration = 200
        start()
      }
    } else {
      progress = targetProgress
      invalidate()
    }
  }

  private fun applyItemCount(value: Int) {
    if (itemCount != value) {
      itemCount = value
      // Recomputes from the stored page with the new count. For example, page 2 of 3 items gives
      // 2/2 = 1, and page 2 of 5 items gives 2/4 = 0.5. The floor of 1 on the divisor keeps 0 or 1
      // items from dividing by zero or by a negative number.
      animateProgress(currentPosition / (itemCount - 1f).coerceAtLeast(1f), true)
    }
  }

  fun bindViewPager(viewPager2: ViewPager2) {
    // The adapter must be set before binding.
    val adapter = viewPager2.adapter ?: throw IllegalStateException("ViewPager2 doesn't have adapter")
    itemCount = adapter.itemCount
    val observer = object : RecyclerView.AdapterDataObserver() {
      override fun onChanged() {
        applyItemCount(adapter.itemCount)
      }

      override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        applyItemCount(adapter.itemCount)
      }

      override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        applyItemCount(adapter.itemCount)
      }
    }
    val pageCallback = object : ViewPager2.OnPageChangeCallback() {
      private var lastPositionOffset = -1f

      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Repeated callbacks with an unchanged offset are ignored.
        if (lastPositionOffset != positionOffset) {
          lastPositionOffset = positionOffset
          currentPosition = position
          // Example: with 5 pages, position 1 and offset 0.5 give 1.5 / 4 = 0.375, so the bar
          // fills 37.5% of the width.
          val progress = (position + positionOffset) / (itemCount - 1).coerceAtLeast(1)
          animateProgress(progress, false)
        }
      }
    }
    adapter.registerAdapterDataObserver(observer)
    viewPager2.registerOnPageChangeCallback(pageCallback)
    detachAction = {
      animator?.cancel()
      viewPager2.unregisterOnPageChangeCallback(pageCallback)
      adapter.unregisterAdapterDataObserver(observer)
    }
  }

  /**
   * Returns Unit when nothing has been bound.
   */
  fun runDetachAction() = detachAction?.invoke() ?: Unit

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    runDetachAction()
  }

  override fun onDraw(canvas: Canvas) {
    canvas.drawRect(0f, 0f, width * progress, height.toFloat(), paint)
  }

  fun setColor(color: Int) {
    paint.color = color
    invalidate()
  }
}
