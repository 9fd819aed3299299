package com.dorderio.app.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.pdf.R

/**
 * Shows inside the app the web page whose address comes as the "text" extra (terms, privacy and
 * help links, the email-preferences page); pages opened from it stay in the same view. Text that
 * is no web address is shown as it is.
 */
class WebContainerActivity : ToolbarActivity() {

    override val layoutId: Int get() = R.layout.activity_web_container

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(savedInstanceState: Bundle?) {
        val text = intent.getStringExtra("text").orEmpty()
        val webView = findViewById<WebView>(R.id.webView)!!
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true

        if (savedInstanceState != null)
            webView.restoreState(savedInstanceState)
        else if (URLUtil.isNetworkUrl(text))
            webView.loadUrl(text)
        else
            webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<WebView>(R.id.webView)?.saveState(outState)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back goes through the pages visited here before it leaves the screen.
        val webView = findViewById<WebView>(R.id.webView)
        if (webView != null && webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
