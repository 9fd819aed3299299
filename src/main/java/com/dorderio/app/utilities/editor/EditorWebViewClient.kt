package com.dorderio.app.utilities.editor

import android.webkit.WebViewClient

/** The WebViewClient of the editor page; the editor screens' clients extend it. */
open class EditorWebViewClient : WebViewClient()
