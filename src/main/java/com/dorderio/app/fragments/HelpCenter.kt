package com.dorderio.app.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorderio.app.Screen
import com.dorderio.app.utilities.Constants
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.pdf.R

/**
 * The help centre (Screen.HELP_CENTER, hosted by HelpCenterActivity): the help site in a web view; a
 * "text" argument names another help page to open instead.
 */
class HelpCenter : ScreenFragment() {
    override val screen = Screen.HELP_CENTER
    override val layoutId = R.layout.fragment_help_center

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(savedInstanceState: Bundle?) {
        val webView = requireView().findViewById<WebView>(R.id.webView)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(arguments?.getString("text") ?: Constants.helpUrl)
    }
}
