package com.dorderio.app.activity.main

internal class ImageQualityCheck(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        if (activity.isPrintDesign) {
            activity.editorWebView()?.run {
                sendEditorCommand("printing", "toggle_bleed", "{ show: true }")
            }
        }
    }
}
