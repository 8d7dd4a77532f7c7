/*
 * Base fragment that inflates its layout asynchronously and then opens a main-thread coroutine
 * scope tied to the view's lifetime. When inflation finishes, it waits for the help DI scope,
 * keeps that scope's content and posts a preview action for the article. Subclasses react in
 * onArticleLoaded and collect flows through observe. onDestroyView cancels the scope.
 */
package com.sydarex.temly.presentation.screen.helparticle.articlecontent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.help.state.Content
import app.help.state.HelpArticleAction
import app.help.state.HelpDiScope
import com.sydarex.temly.presentation.common.inflateAsync
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

abstract class BaseHelpArticleFragmentForSimpleUi : Fragment() {
    init {
        // Starts scope initialization when the fragment is constructed, before any view is
        // inflated.
        HelpDiScope.scopeHolder.initializeAsync()
    }

    var scope: CoroutineScope? = null
    var content: Content? = null

    abstract val article: HelpArticle

    /** Arquivo de layout do fragmento. */
    abstract val layoutId: Int

    private var viewInflated = false

    /**
     * Chamado quando a árvore de views já existe — use para obter [androidx.viewbinding.ViewBinding]
     * e montar o restante do layout antes (ou em paralelo) de ouvir o estado do artigo.
     */
    open fun onArticleLoaded() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        viewInflated = true
        return inflater.inflateAsync(layoutId, ::onViewInflated)
    }

    override fun onDestroyView() {
        scope?.cancel()
        scope = null
        // Reset so that an inflation callback arriving after the view is gone returns early in
        // onViewInflated.
        viewInflated = false
        super.onDestroyView()
    }

    private fun onViewInflated() {
        if (!viewInflated) return

        val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        this@BaseHelpArticleFragmentForSimpleUi.scope = coroutineScope

        coroutineScope.launch {
            // If the holder yields no scope, content stays null and no preview action is posted.
            val helpScope = HelpDiScope.scopeHolder.awaitScope() ?: return@launch
            val content = helpScope.content

            this@BaseHelpArticleFragmentForSimpleUi.content = content

            content.postEvent(HelpArticleAction.PreviewArticle(article))
        }

        // This runs right after launch, so content may still be null here if awaitScope suspends.
        onArticleLoaded()
    }

    fun <T> Flow<T>.observe(onEach: (t: T) -> Unit) {
        // Only valid between onViewInflated and onDestroyView; outside that window scope is null
        // and the !! throws.
        scope!!.launch {
            collect { t ->
                if (isActive.not()) return@collect

                onEach(t)
            }
        }
    }
}
