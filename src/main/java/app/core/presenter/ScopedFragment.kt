/*
 * Gives dialog fragments a main-thread coroutine scope for collecting flows and a per-id view
 * cache. Call createScope before collectFlow or onDestroyView, both of which dereference the scope
 * with !!. Destroying the view cancels the collections and then empties the cache, so views of the
 * old hierarchy aren't returned.
 */
package app.core.presenter

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Scoped Fragment
 */
open class ScopedFragment : androidx.fragment.app.DialogFragment() {
    var scope: CoroutineScope? = null

    @JvmField
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    fun createScope() {
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    }

    fun <T> Flow<T>.collectFlow(onEach: (T) -> Unit) {
        scope!!.launch {
            this@collectFlow.collect {
                if (isActive) onEach.invoke(it)
            }
        }
    }

    override fun onDestroyView() {
        scope!!.cancel()
        super.onDestroyView()
        clearViews()
    }

    open fun clearViews() {
        viewCache.clear()
    }

    /**
     * Find view by id, caching the result.
     */
    open fun findCachedView(id: Int): View? {
        // Only non-null lookups are cached, so a missing id is searched again on the next call.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }
}
