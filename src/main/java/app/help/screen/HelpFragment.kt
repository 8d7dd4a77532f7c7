/*
 * Hosts the help article list and an app bar whose activated state follows the scroll position.
 * The controller comes from a shared scope that is started at construction and awaited in
 * onViewCreated; until it arrives, row taps are ignored because presenter is still null. The
 * scroll listener is registered in onResume and removed in onPause, and the holder is cleared in
 * onDestroy only when isRemovingSafely holds.
 */
package app.help.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import kotlinx.coroutines.launch

class HelpFragment : BaseFragment() {

    private var presenter: HelpArticleController? = null

    init {
        HelpScopeHolder.initializeAsync()
    }

    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        updateAppBarActivated()
    }

    private fun updateAppBarActivated() {
        // canScrollVertically(-1) is true once the content has moved off the top, for example
        // after scrolling down 1px; at the very top it is false and the bar deactivates.
        val isScrolled = requireView().findViewById<NestedScrollView>(R.id.contentScrollView).canScrollVertically(-1)
        val appBar = requireView().findViewById<FrameLayout>(R.id.appBar)
        // Writing only on change avoids setting the same value again on each scroll event.
        if (appBar.isActivated != isScrolled) {
            appBar.isActivated = isScrolled
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_help, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        scope!!.launch {
            // A null scope ends the coroutine and leaves presenter null, so taps do nothing.
            val diScope = HelpScopeHolder.awaitScope() ?: return@launch
            presenter = diScope.presenter
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isRemovingSafely) {
            HelpScopeHolder.clear()
        }
    }

    private fun setupViews() {

        requireView().findViewById<ImageButton>(R.id.backButton)
            .setOnClickListener(::onBackClicked)

        requireView().findViewById<RecyclerView>(R.id.helpArticleRecyclerView).adapter = HelpArticleAdapter {
            presenter?.postEvent(HelpEvent.ArticleSelectedEvent(it))
        }
    }

    private fun onBackClicked(view: View) {
        requireActivity().onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // Posting runs the first check after the current frame's layout, so the scroll range
        // reflects the content.
        requireView().findViewById<FrameLayout>(R.id.appBar).post {
            requireView().findViewById<FrameLayout>(R.id.appBar).isActivated =
                requireView().findViewById<NestedScrollView>(R.id.contentScrollView).canScrollVertically(-1)
        }
        requireView().findViewById<NestedScrollView>(R.id.contentScrollView).viewTreeObserver
            .addOnScrollChangedListener(scrollListener)
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<NestedScrollView>(R.id.contentScrollView).viewTreeObserver
            .removeOnScrollChangedListener(scrollListener)
    }
}
