package app.core.ui.web.engine.client

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.startup2.IntentLauncher

/**
 * Keeps the game's web pages in the WebView; links of other schemes (mail, market, intent, ...)
 * go to the app that takes them.
 */
class GameWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val scheme = request.url.scheme
        if (scheme == "http" || scheme == "https") return false
        IntentLauncher.openUrl(view.context, request.url.toString())
        return true
    }
}
