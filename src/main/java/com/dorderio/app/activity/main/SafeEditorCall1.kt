package com.dorderio.app.activity.main

import web.js.bridge.AppBridge

internal class SafeEditorCall1(
    private val activity: EdgelessEditorActivity,
    private val param: String?,
    private val action: String
): () -> Unit {
    override fun invoke() {
        runEditorCall()
    }

    internal fun runEditorCall() {
        // A null param selects the parameterless editor call; otherwise param is sent with action.
        if (param != null)
            AppBridge.callEditorWithParam(activity.webView, action, param)
        else
            AppBridge.callEditor(activity.webView, action)
    }
}
