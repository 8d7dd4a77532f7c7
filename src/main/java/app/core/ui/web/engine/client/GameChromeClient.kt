package app.core.ui.web.engine.client

import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The game's WebView allows multiple windows; a page that opens a new window gets it in the same
 * view: the new window's first URL is loaded into the game's WebView.
 */
class GameChromeClient : WebChromeClient() {
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        val newWindow = WebView(view.context)
        newWindow.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(window: WebView, request: WebResourceRequest): Boolean {
                view.loadUrl(request.url.toString())
                window.destroy()
                return true
            }
        }
        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = newWindow
        resultMsg.sendToTarget()
        return true
    }
}
