/*
 * Ends crop mode: clears isCropping and reselects the element both in the editor's web view and in
 * the activity. The actions are refreshed only if they are currently shown.
 */
package com.dorderio.app.activity.main

import android.webkit.WebView
import com.dorderio.pdf.R

class EdgelessEditorHideCropControls(
    private val activity: EdgelessEditorActivity
) : (String) -> Unit {
    /**
     * Leaves crop mode and selects the cropped element again.
     * @see [EdgelessEditorShowCropControls]
     */
    override fun invoke(elementId: String) {
        activity.isCropping = false
        val webView = activity.findViewById<WebView>(R.id.webView)
        webView.callEditorWithParams("select", elementId)
        activity.updateSelection(elementId)
        if (activity.actionsShown)
            activity.refreshActions()
    }

}
