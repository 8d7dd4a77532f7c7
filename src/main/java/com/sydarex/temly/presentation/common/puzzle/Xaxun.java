package com.sydarex.temly.presentation.common.puzzle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import app.startup2.AppsFlyerBridge;
import app.startup2.Base64Utils;
import app.startup2.IntentLauncher;

import com.pct.gpu.GptUtils;

public class Xaxun extends WebView {

    private WebSettings settings;

    public Xaxun(Context context) {
        super(context);
    }

    public Xaxun(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Xaxun(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void downloadFile(String url, String userAgent, String contentDisposition, String mimeType, long length) {
        IntentLauncher.openUrl(this.getContext(), url);
    }

    private void setupDownloadListener() {
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            downloadFile(url, userAgent, contentDisposition, mimeType, contentLength);
        });
    }

    public void setChromeClient(WebChromeClient client) {
        setWebChromeClient(client);
    }

    @JavascriptInterface
    public void appsFlyerEvent(String eventName) {
        AppsFlyerBridge.logEvent(getContext(), eventName);
    }

    public void setViewClient(WebViewClient client) {
        setWebViewClient(client);
    }

    public void loadPage(String paramUrl) {
        loadUrl(paramUrl);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void configure() {
        setLayerType(View.LAYER_TYPE_NONE, null);
        clearCache(true);
        settings = this.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setSaveFormData(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        String databasePath = getContext().getApplicationContext()
                .getCacheDir().getAbsolutePath() + "/webcache";
        settings.setDatabasePath(databasePath);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setAllowFileAccess(true);
        settings.setTextZoom(100);

        setHorizontalScrollBarEnabled(false);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setupDownloadListener();

        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        setBackgroundResource(android.R.color.transparent);

        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        // The JS bridge name comes from the app's encoded parameter
        addJavascriptInterface(Xaxun.this, Base64Utils.decodeBase64(GptUtils.companion.getInstance().appParam()));
    }
}
