/*
 * Hosts the help article viewer: a frame holding the current article as a child fragment, an
 * end-side table-of-contents drawer, and a toggler that tilts towards previous or next.
 * Construction starts the help scope's async setup, and onViewCreated awaits it before binding the
 * adapter, the view-model flows and the navigation command stream. A ShowArticle command swaps the
 * child fragment and sets a flag that makes the next attached child scroll the content to the top.
 * Back presses are intercepted only between onResume and onPause; they close the drawer first,
 * then pop one article.
 */
package com.sydarex.temly.presentation.screen.helparticle

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.help.state.ArticleState
import app.help.state.HelpArticleListAdapter
import app.help.state.HelpDiScope
import app.help.state.HelpArticleAction as HelpIntent
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.firstValueBlocking
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.common.mainactivity.MainActivity
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class HelpArticleContainerFragment : BaseFragment() {
    init {
        // Runs at construction, before any view exists, so setup can overlap view creation;
        // onViewCreated still suspends on awaitScope until it is ready.
        HelpDiScope.scopeHolder.initializeAsync()
    }

    /**
     * Assigned only after the help scope is awaited; initAdapter and observeViewModel run after
     * that assignment, and reading it earlier would throw.
     */
    private lateinit var viewModel: HelpArticleViewModel
    private var navigation: ArticleState? = null
    /**
     * Set by showArticle and consumed by onAttachFragment, so only the child attached after a show
     * triggers a scroll reset.
     */
    private var scrollToTopPending = false
    /**
     * Filled by runAfterDrawerClosed while the drawer is open, then run in insertion order and
     * emptied when the drawer finishes closing.
     */
    private val pendingActions = mutableListOf<() -> Unit>()
    private val backPressCallback = MainActivity.BackPressInterceptor(::handleBackPress)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(
            R.layout.fragment_help_article_container,
            container,
            false
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        // The help scope is cleared only when isRemovingSafely holds; otherwise it is left in
        // place.
        if (isRemovingSafely) HelpDiScope.scopeHolder.clear()
    }

    override fun onPause() {
        super.onPause()
        (activity as MainActivity).removeBackPressInterceptor(backPressCallback)
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).addBackPressInterceptor(backPressCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupListeners()

        scope!!.launch {
            // If no scope is available the coroutine ends here, leaving the adapter, observers and
            // command collection unbound.
            val helpScope = HelpDiScope.scopeHolder.awaitScope() ?: return@launch
            navigation = helpScope.scope
            viewModel = helpScope.viewModel

            initAdapter()
            observeViewModel()

            val commands = navigation!!.commands
            // Collected in its own coroutine because collect suspends; the isActive check skips
            // commands that arrive after the scope is cancelled.
            scope?.launch {
                commands.collect { action ->
                    if (isActive) handleNavigationEvent(action)
                }
            }
        }
    }

    private fun initAdapter() {
        val adapter =
            HelpArticleListAdapter { article ->
                requireView().findViewById<DrawerLayout>(R.id.helpDrawerLayout)
                    .closeDrawer(Gravity.END)
                navigation?.dispatch(HelpIntent.OpenArticle(article))
            }
        requireView().findViewById<RecyclerView>(R.id.tableOfContentsRecycler).adapter = adapter

        val tableOfContents = viewModel.tableOfContents
        scope?.launch {
            tableOfContents.collect { if (isActive) adapter.submitList(it) }
        }
    }

    private fun observeViewModel() {
        // Show the current article on the first display
        if (isFirstShow) {
            // firstValueBlocking reads the current article synchronously; passing true clears any
            // child back stack so the first article is the root.
            showArticle(viewModel.currentArticle.firstValueBlocking(), true)
        }

        // Keep the title and the navigation buttons in sync with the view model
        val currentArticle = viewModel.currentArticle
        scope?.launch {
            currentArticle.collect {
                if (isActive) requireView().findViewById<TextView>(R.id.articleTitleTextView).setText(it.titleRes)
            }
        }
        val previousEnabled = viewModel.previousEnabled
        scope?.launch {
            previousEnabled.collect {
                if (isActive) requireView().findViewById<ImageButton>(R.id.previousButton).isEnabled = it
            }
        }
        val nextEnabled = viewModel.nextEnabled
        scope?.launch {
            nextEnabled.collect {
                if (isActive) requireView().findViewById<ImageButton>(R.id.nextButton).isEnabled = it
            }
        }
    }

    private fun showArticle(
        article: HelpArticle,
        replaceBackStack: Boolean,
    ) {
        if (replaceBackStack) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so back presses cannot
            // return to articles shown before this one.
            childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        childFragmentManager.beginTransaction()
            .replace(R.id.articleFrame, article.createFragment())
            .apply { if (!replaceBackStack) addToBackStack(null) }
            .commit()

        // The commit runs asynchronously, so the scroll reset waits for the child to attach in
        // onAttachFragment rather than happening here.
        scrollToTopPending = true
    }

    private fun setupListeners() {
        requireView().findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            // Routed through the activity so the registered interceptor handles it the same way as
            // a system back press.
            requireActivity().onBackPressed()
        }
        requireView().findViewById<ImageButton>(R.id.showTableOfContentsButton)
            .setOnClickListener {
                requireView().findViewById<DrawerLayout>(R.id.helpDrawerLayout)
                    .openDrawer(Gravity.END)
            }
        requireView().findViewById<DrawerLayout>(R.id.helpDrawerLayout).addDrawerListener(
            object : DrawerLayout.DrawerListener {
                override fun onDrawerSlide(
                    drawerView: View,
                    slideOffset: Float,
                ) {}

                override fun onDrawerOpened(drawerView: View) {}

                override fun onDrawerClosed(drawerView: View) {
                    // Deferred actions run only once the drawer is fully closed.
                    pendingActions.forEach { it.invoke() }
                    pendingActions.clear()
                }

                override fun onDrawerStateChanged(newState: Int) {}
            }
        )

        val toggler = requireView().findViewById<LinearLayout>(R.id.toggler)
        val previousButton = requireView().findViewById<ImageButton>(R.id.previousButton)
        val nextButton = requireView().findViewById<ImageButton>(R.id.nextButton)

        toggler.setOnClickListener {
            // Intentionally empty: the touch listener calls performClick() after handling a tap
        }
        toggler.setOnTouchListener(
            object : View.OnTouchListener {
                // Remembers the last tilt: -5 for previous, 5 for next, 0 for neutral. ACTION_UP
                // reads it to decide which action the release commits.
                private var rotation = 0f

                override fun onTouch(
                    v: View,
                    event: MotionEvent,
                ): Boolean {
                    // True only while the pointer is inside the toggler's bounds; outside it,
                    // target stays 0, so dragging away untilts and a release there dispatches
                    // nothing.
                    val hover = event.x >= 0 && event.x <= toggler.width && event.y >= 0 && event.y <= toggler.height
                    var target = 0f
                    if (hover) {
                        // The release acts on the tilt from the preceding event. On a 100-wide
                        // toggler, a press at x=80 tilts to 5 because 80 > 50; lifting there
                        // dispatches Next, and target stays 0, so the toggler animates back.
                        if (event.action == MotionEvent.ACTION_UP) {
                            if (rotation == -5F) {
                                if (previousButton.isEnabled) {
                                    navigation?.dispatch(HelpIntent.Previous)
                                    v.performClick()
                                }
                            } else if (rotation == 5F) {
                                if (nextButton.isEnabled) {
                                    navigation?.dispatch(HelpIntent.Next)
                                    v.performClick()
                                }
                            }
                        } else if (event.action != MotionEvent.ACTION_CANCEL) {
                            if (event.x > toggler.width / 2) {
                                if (nextButton.isEnabled) {
                                    target = 5f
                                }
                            } else {
                                if (previousButton.isEnabled) {
                                    target = -5f
                                }
                            }
                        }
                    }
                    // Animators start only when the target changes, so repeated moves on the same
                    // side do not restart the tilt.
                    if (rotation != target) {
                        rotation = target

                        // The pressed state of the buttons mirrors the tilt, giving visual
                        // feedback on the side that will fire.
                        previousButton.isPressed = rotation == -5F
                        nextButton.isPressed = rotation == 5F

                        fun animateToZero() {
                            // Animate back to the neutral position
                            ObjectAnimator
                                .ofFloat(toggler, "rotationY", 0f)
                                .apply {
                                    duration = 400
                                    interpolator = DecelerateInterpolator()
                                    // Auto-cancel stops a running rotationY animator on the same
                                    // view, so a quick reversal does not leave two animations
                                    // competing.
                                    setAutoCancel(true)
                                }.start()
                        }

                        fun animateToTarget() {
                            // Tilt towards the pressed side
                            ObjectAnimator
                                .ofFloat(toggler, "rotationY", rotation)
                                .apply {
                                    duration = 100
                                    interpolator = LinearInterpolator()
                                    setAutoCancel(true)
                                }.start()
                        }

                        if (target == 0f) {
                            animateToZero()
                        } else {
                            animateToTarget()
                        }
                    }
                    // The event counts as consumed only while the pointer is within bounds.
                    return hover
                }
            }
        )
    }

    private fun handleNavigationEvent(action: ArticleState.Action) {
        // Only ShowArticle commands change the UI here; every other action is ignored.
        when (action) {
            is ArticleState.Action.ShowArticle -> {
                showArticle(action.article, action.replaceBackStack)
            }

            else -> {}
        }
    }

    /**
     * Returning true tells MainActivity the press was consumed; false lets the activity handle it
     * normally.
     */
    private fun handleBackPress(): Boolean {
        val drawer = requireView().findViewById<DrawerLayout>(R.id.helpDrawerLayout)
        return when {
            drawer.isDrawerOpen(Gravity.END) -> {
                drawer.closeDrawer(Gravity.END)
                true
            }

            // Pops one article, which only exists for shows made without replaceBackStack.
            childFragmentManager.backStackEntryCount > 0 -> {
                childFragmentManager.popBackStack()
                true
            }

            else -> false
        }
    }

    /**
     * If the drawer is open, the action is queued until onDrawerClosed; otherwise it runs
     * immediately on the caller's thread.
     */
    fun runAfterDrawerClosed(action: () -> Unit) {
        val drawer = requireView().findViewById<DrawerLayout>(R.id.helpDrawerLayout)
        if (drawer.isDrawerOpen(Gravity.END)) {
            pendingActions.add(action)
        } else {
            action()
        }
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        if (scrollToTopPending) {
            // Resets the content scroll for a newly shown article, then clears the flag so later
            // child attaches leave the position alone.
            requireView().findViewById<NestedScrollView>(R.id.contentScrollView).scrollTo(0, 0)
            scrollToTopPending = false
        }
    }
}
