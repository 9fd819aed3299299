package com.dorderio.app.activity.main

import android.webkit.WebView
import com.dorderio.app.R
import org.json.JSONArray
import org.json.JSONObject

class EdgelessEditorZoomFitListener(
    private val activity: EdgelessEditorActivity
) : (JSONObject?, JSONArray?, String?) -> Unit {
    /**
     * Asks the editor to zoom so that the design fits the view.
     */
    override fun invoke(joParams: JSONObject?, jsArray: JSONArray?, raw: String?) {
        val webView = activity.findViewById<WebView>(R.id.webView)
        // The editor's parameters are ignored, and the web view is looked up again on every call
        // rather than kept.
        webView.callEditorWithParams("zoom", "fit")
    }

}
