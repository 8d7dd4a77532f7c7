/*
 * Base fragment that creates a main-thread coroutine scope in onViewCreated and cancels it in
 * onDestroyView. Flows passed to observe are collected in that scope. It tracks whether the
 * current view is the first one created or one restored from saved state. It caches view lookups
 * by id and clears them when the view is destroyed.
 */
package com.sydarex.temly.presentation.common.base

import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

open class BaseFragment : Fragment() {

    var viewCache: MutableMap<Int, View> = mutableMapOf()
    var scope: CoroutineScope? = null
    private var wasRestored = false
    /**
     * Counts onViewCreated calls on this instance, for example a return from the back stack makes
     * it 2, so isFirstShow becomes false.
     */
    private var createCount = 0

    // True only when the view is created for the first time and not restored from saved state.
    val isFirstShow: Boolean
        get() = !wasRestored && createCount <= 1

    inline fun <T> Flow<T>.observe(
        crossinline onEach: (T) -> Unit = {},
    ) {
        // Safe-call means observing before onViewCreated or after onDestroyView silently does
        // nothing.
        scope?.launch {
            collect {
                if (isActive) {
                    onEach(it)
                }
            }
        }
    }

    override fun onDestroyView() {
        scope!!.cancel()
        scope = null
        super.onDestroyView()
        clearViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both flags are updated before super so subclasses see current values in their own
        // onViewCreated.
        wasRestored = savedInstanceState != null
        createCount++
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        super.onViewCreated(view, savedInstanceState)

    }

    open fun clearViews() {
        viewCache.clear()
    }

    open fun findCachedView(@IdRes id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }
}
