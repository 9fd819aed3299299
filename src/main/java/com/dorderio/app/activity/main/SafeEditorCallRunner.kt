/*
 * Sends an editor action to the web view, with its parameter when one is set. When the web view is
 * null, nothing is sent.
 */
package com.dorderio.app.activity.main


internal class SafeEditorCallRunner(
    private val activity: EdgelessEditorActivity,
    private val param: String?,
    private val action: String
): () -> Unit {
    override fun invoke() {
        runEditorCall()
    }

    internal fun runEditorCall() {
        if (param != null)
            activity.webView?.callEditorWithParams(action, param)
        else
            activity.webView?.callEditorCommand(action)
    }
}
