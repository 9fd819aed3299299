/*
 * After a page save callback, runs JavaScript queued by a page change and then always calls save.
 */
package com.dorderio.app.activity.main

import android.webkit.WebView

import com.dorderio.pdf.R


import org.json.JSONArray
import org.json.JSONObject

internal class PendingPageChangeListener(
    private val activity: EdgelessEditorActivity
) : (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) {
        runPendingPageChangeJs(p1, p2, p3)
    }

    private fun runPendingPageChangeJs(jo: JSONObject?, ja: JSONArray?, id: String?) {
        if (activity.isSavingPage && activity.pendingJsFromChangePage != null) {
            activity.findViewById<WebView>(R.id.webView).evaluateJs(activity.pendingJsFromChangePage!!)

            // Clearing both the extra and the field stops the script from running again, including
            // from extras copied into a restart intent.
            activity.intent.removeExtra("argOnPageChangedJsStringToRun")
            activity.pendingJsFromChangePage = null

            // A closing activity is marked unloading instead of being refreshed.
            if (activity.isClosing)
                activity.isUnloading = true
            else {
                activity.isLoading = true
                activity.refresh()
            }
        }

        activity.save()
    }

}
