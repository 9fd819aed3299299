/*
 * For print designs only, asks the editor web view to show the print bleed; otherwise it does
 * nothing.
 */
package com.dorderio.app.activity.main

internal class ImageQualityCheck(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        if (activity.isPrintDesign) {
            activity.webView?.run {
                callEditorWithParamsAndJson("printing", "toggle_bleed", "{ show: true }")
            }
        }
    }
}
