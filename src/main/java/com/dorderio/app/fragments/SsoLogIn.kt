package com.dorderio.app.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorderio.app.LandingActivity
import com.dorderio.app.Screen
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.intentFor
import com.dorderio.pdf.R

/**
 * The SSO sign-in (Screen.SSO_LOG_IN, opened by SsoLogInDialogAction): the workspace's SSO page, whose address the
 * "text" argument holds, in a web view. The pages end on the app's link with the session's token and hash; the
 * landing screen signs in with them (SignIn.logInDirectly) for the workspace the dialog stored.
 */
class SsoLogIn : ScreenFragment() {
    override val screen = Screen.SSO_LOG_IN
    override val layoutId = R.layout.fragment_help_center

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(savedInstanceState: Bundle?) {
        val webView = requireView().findViewById<WebView>(R.id.webView)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = onPageRequested(request.url)
        }
        webView.settings.javaScriptEnabled = true
        arguments?.getString("text")?.let(webView::loadUrl)
    }

    /** The SSO server's pages load in the view; its link back to the app signs in (true: handled here). */
    fun onPageRequested(url: Uri): Boolean {
        val token = url.getQueryParameter("user_token")
        val hash = url.getQueryParameter("user_hash")
        if (url.scheme == "http" || url.scheme == "https" || token == null || hash == null)
            return false
        val activity = activity ?: return true
        activity.startActivity(
            activity.intentFor<LandingActivity>(
                "user_token" to token,
                "user_hash" to hash,
                "argCompanyDomain" to getDefaultPreferences().getString("prefsKeySsoWorkspace", null)
            ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
        activity.finish()
        return true
    }
}
