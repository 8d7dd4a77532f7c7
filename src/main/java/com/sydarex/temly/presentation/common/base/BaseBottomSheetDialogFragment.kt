/*
 * Gives bottom sheet dialogs a peek height of two thirds of the screen once the sheet is shown. It
 * also gives them a main-thread coroutine scope that lasts from onViewCreated to onDestroyView,
 * and a cache of views looked up by id. Flows passed to observe are collected in that scope.
 * onDestroyView cancels the scope and then empties the cache, so nothing from an old view carries
 * over.
 */
package com.sydarex.temly.presentation.common.base

import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.IdRes
import com.sydarex.temly.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

open class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Filled lazily by findCachedView and emptied by clearViews after the view is destroyed, so it
     * never returns views from a previous view.
     */
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Non-null only between onViewCreated and onDestroyView; observe and onDestroyView dereference
     * it with !!, so calling them outside that window throws.
     */
    var scope: CoroutineScope? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureBottomSheet()
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    }

    private fun configureBottomSheet() {
        // Does nothing when the dialog is null.
        dialog?.setOnShowListener { dialogInterface ->
            applyPeekHeight(dialogInterface)
        }
    }

    private fun applyPeekHeight(dialogInterface: DialogInterface) {
        val bottomSheet = (dialogInterface as BottomSheetDialog).findViewById<FrameLayout>(
            R.id.design_bottom_sheet
        )
        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(it)
            // Uses system display metrics, for example a 2400 px tall display gives a peek height
            // of 1600 px.
            val screenHeight = Resources.getSystem().displayMetrics.heightPixels
            behavior.peekHeight = (screenHeight * 2) / 3
        }
    }

    inline fun <T> Flow<T>.observe(
        crossinline onEach: (T) -> Unit = {},
    ) {
       scope!!.launch {
            collect {
                // Drops values that arrive after the scope has been cancelled.
                if (isActive) {
                    onEach(it)
                }
            }
        }
    }

    override fun onDestroyView() {
        // Cancelling before super stops collectors before the view is torn down.
        scope!!.cancel()
        scope = null
        super.onDestroyView()
        clearViews()
    }

    open fun clearViews() {
        viewCache.clear()
    }

    open fun findCachedView(@IdRes id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            // Returns null without caching when there is no view or the id is not found, so a
            // later call looks again.
            cached = view?.findViewById(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }
}
