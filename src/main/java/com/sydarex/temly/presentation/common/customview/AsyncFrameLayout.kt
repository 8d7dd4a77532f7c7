package com.sydarex.temly.presentation.common.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/// Inflation happens asynchronously, so the content view is not ready yet when inflateLater returns.
/// To work around this, actions passed to whenReady are queued until it is.
class AsyncFrameLayout : FrameLayout {
  @JvmOverloads constructor(
    layoutParams: ViewGroup.LayoutParams,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
  ) : super(context, attrs, defStyleAttr, defStyleRes) {
    setLayoutParams(layoutParams)
  }

  private var ready = false
  private var pendingActions: MutableList<AsyncFrameLayout.() -> Unit> = ArrayList()

  fun inflateLater(layoutId: Int) {
    // inflate off the main thread, then attach the view on the main thread
    GlobalScope.launch(Dispatchers.Default) {
      // Passing this layout as parent with attachToRoot false gives the inflated root layout
      // params from this FrameLayout without adding it off the main thread.
      LayoutInflater.from(context).inflate(layoutId, this@AsyncFrameLayout, false)
        .apply {
          withContext(Dispatchers.Main.immediate) {
            addView(this@apply)
            // Set before draining the queue, so an action that calls whenReady again runs at once
            // instead of being queued.
            ready = true
            pendingActions.forEach { it() }
            pendingActions.clear()
          }
        }
    }
  }

  fun whenReady(action: AsyncFrameLayout.() -> Unit) {
    if(ready) action()
    else pendingActions.add(action)
  }

  fun isReady() = ready
}
