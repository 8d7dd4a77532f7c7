/*
 * Shows a scrollable list of intervals whose data comes from a screen scope built asynchronously.
 * Building starts when the fragment is constructed. onViewCreated waits for the scope, sets its
 * controller as the list adapter, keeps its presenter for help clicks and streams the view model's
 * items into the controller. The app bar's activated state follows whether the list can scroll up;
 * it is refreshed on resume and on each scroll while resumed. The scope is cleared only when the
 * fragment is destroyed while being removed.
 */
package com.sydarex.temly.presentation.screen.intervals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import app.intervals.di.IntervalsController
import app.intervals.di.IntervalsPresenter
import app.intervals.di.IntervalsScope
import app.intervals.di.TipRating
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class IntervalsFragment : BaseFragment() {
    init {
        // Start building the screen's scope as soon as the fragment is created
        IntervalsScope.initializeAsync()
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // canScrollVertically(-1) is true when content is hidden above, meaning the list has
            // moved down from its top.
            val shouldBeActivated = recyclerView.canScrollVertically(-1)
            val appBar = requireView().findViewById<FrameLayout>(R.id.appBar)
            // Writes only on a change, so repeated scroll callbacks don't set the same state
            // again.
            if (appBar.isActivated != shouldBeActivated) {
                appBar.isActivated = shouldBeActivated
            }
        }
    }

    // Set once the screen's scope is ready; receives the help button event
    private var events: IntervalsPresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_intervals, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing only when isRemovingSafely holds keeps the scope alive through destroys where
        // that flag is false.
        if (isRemovingSafely) {
            IntervalsScope.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<RecyclerView>(R.id.intervalsRecyclerView).adapter = null
    }

    override fun onPause() {
        super.onPause()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.intervalsRecyclerView)
        // Paired with the add in onResume, so the listener runs only while resumed and is never
        // registered twice.
        recyclerView.removeOnScrollListener(scrollListener)
    }

    override fun onResume() {
        super.onResume()
        // Posted so the check runs after the current work on the view's queue, once the list's
        // content is laid out.
        requireView().findViewById<FrameLayout>(R.id.appBar).post { updateAppBarState() }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.intervalsRecyclerView)
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindClickListeners()

        scope!!.launch {
            // A null result ends the coroutine, so no adapter is attached and no items are
            // collected.
            val parts = IntervalsScope.awaitScope() ?: return@launch
            events = parts.presenter
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.intervalsRecyclerView)
            recyclerView.adapter = parts.controller

            observeIntervals(parts.viewModel, parts.controller)
        }
    }

    private fun observeIntervals(viewModel: IntervalsViewModel, controller: IntervalsController) {
        val itemFlow = viewModel.items

        scope?.launch {
            itemFlow.collect {
                // isActive belongs to the launched coroutine, so no list is submitted after that
                // coroutine is cancelled.
                if (this.isActive) {
                    controller.submitList(it)
                }
            }
        }
    }

    private fun updateAppBarState() {
        val appBar = requireView().findViewById<FrameLayout>(R.id.appBar)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.intervalsRecyclerView)
        appBar.isActivated = recyclerView.canScrollVertically(-1)
    }

    private fun bindClickListeners() {
        val backButton = requireView().findViewById<ImageButton>(R.id.backButton)
        backButton.setOnClickListener(::onBackClicked)
        val helpButton = requireView().findViewById<ImageButton>(R.id.helpButton)
        helpButton.setOnClickListener(::onHelpClicked)
    }

    private fun onBackClicked(v: View) {
        requireActivity().onBackPressed()
    }

    private fun onHelpClicked(v: View) {
        // Does nothing if clicked before the scope is ready, because events is still null then.
        events?.postEvent(TipRating.Good)
    }
}
