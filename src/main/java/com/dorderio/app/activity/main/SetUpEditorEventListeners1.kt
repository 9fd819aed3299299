/*
 * Handles the editor-ready signal. It clears the URL and preview extras from the activity's intent
 * and shows the editor. It then opens the book named in the parameters, or shows an error when no
 * parameters came. Finally, it sets the work area background color and updates the work area.
 */
package com.dorderio.app.activity.main

import com.dorderio.pdf.R
import com.dorderio.core.base.color
import org.json.JSONArray
import org.json.JSONObject

internal class SetUpEditorEventListeners1(
    private val activity: EdgelessEditorActivity
) :  (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(joParams: JSONObject?, jarParams: JSONArray?, sParam: String?) {
        onEditorReady(joParams, jarParams, sParam)
    }

    private fun onEditorReady(joParams: JSONObject?, jaParams: JSONArray?, sParam: String?) {
        activity.intent.removeExtra("argUrlString")
        activity.intent.removeExtra("argPreviewBlankSize")
        activity.intent.removeExtra("argPreviewSvg")
        activity.intent.removeExtra("argPreviewUrl")

        activity.showEditor()

        if (joParams != null)
            // getString throws a JSONException when book_id is absent, which differs from the
            // null-parameters case that shows an error.
            activity.openBook(joParams.getString("book_id"))
        else
            activity.showNoBookError()

        activity.webView.evaluateJs("AppBridge.editor.call('set_workarea_background_color', {color: '#${color(R.color.editor_background)}'})")

        activity.updateWorkarea()
    }
}
