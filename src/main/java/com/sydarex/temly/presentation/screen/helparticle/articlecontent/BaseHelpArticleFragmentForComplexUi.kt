package com.sydarex.temly.presentation.screen.helparticle.articlecontent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.help.state.ArticleState
import app.help.state.HelpArticleAction
import app.help.state.HelpDiScope
import com.sydarex.temly.presentation.common.inflateAsyncWithCallback
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle
import com.sydarex.temly.presentation.screen.helparticle.HelpArticleContainerFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

/**
 * A base [Fragment] for complex help article screens.
 *
 * This variant inflates its layout asynchronously using [inflateAsyncWithCallback]
 * and postpones attaching the layout view until the parent's drawer has been closed.
 */
abstract class BaseHelpArticleFragmentForComplexUi: Fragment() {
    // The coroutine scope bound to the inflated view.
    // It is created once the layout has been inflated and cancelled in onDestroyView().
    var scope: CoroutineScope? = null

    // The article state obtained from the help scope; null until the scope is available
    var uiBinding: ArticleState? = null

    private var viewActive = false

    init {
        // Start initializing the help scope early
        HelpDiScope.scopeHolder.initializeAsync()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewActive = true

        // Returns the container at once; the inflated layout is added later in onViewInflated.
        return inflater.inflateAsyncWithCallback(layoutResId, ::onViewInflated)
    }
    override fun onDestroyView() {
        // Callbacks that still arrive after this point check viewActive and do nothing
        scope?.cancel()
        // Clearing scope makes later observe calls fail instead of launching into a cancelled
        // scope.
        scope = null
        viewActive = false
        super.onDestroyView()
    }

    private fun onViewInflated(container: FrameLayout, inflatedView: View) {

        if(!viewActive) {
            // In this case, the inflateAsyncWithCallback{}-callback resumed after onDestroyView() has been issued
            // Do nothing at all
            return
        }

        // SupervisorJob keeps one failing child from cancelling the other collectors;
        // Main.immediate runs at once when already on the main thread.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

        // Post the preview action once the help scope is available
        scope!!.launch {
            // If no help scope is available, the coroutine ends without posting and uiBinding
            // stays null.
            uiBinding = HelpDiScope.scopeHolder.awaitScope()?.scope ?: return@launch
            uiBinding!!.postEvent(HelpArticleAction.PreviewArticle(article))
        }

        // Attach the inflated layout after the drawer has been closed
        (parentFragment as HelpArticleContainerFragment).runAfterDrawerClosed {
            if (viewActive) { // <-- the view may have been destroyed in the meantime
                container.addView(inflatedView)
                // Hook for subclasses once the inflated view is attached
                onViewAttached()
            }
        }
    }

    abstract val layoutResId: Int

    abstract val article: HelpArticle
    fun <T> Flow<T>.observe(onEach: (T) -> Unit) {
        // Only valid between onViewInflated and onDestroyView; outside that window scope is null
        // and this throws.
        val coroutineScope = scope!!
        coroutineScope.launch {
            this@observe.collect {
                // Skips values that arrive after the scope was cancelled.
                if(isActive) onEach(it)
            }
        }
    }

    /**
     * Called only once the layout is attached and the view is still active.
     */
    open fun onViewAttached() = Unit
}
