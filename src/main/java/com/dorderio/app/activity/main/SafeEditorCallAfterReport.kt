/*
 * Gates an editor call behind a report. The callback reports the action and parameter through the
 * activity and runs the stored call only if the report is uploaded. If the upload fails, it shows
 * a failure toast, provided the activity is still alive.
 */
package com.dorderio.app.activity.main

import com.dorderio.pdf.R
import com.dorderio.core.util.isAlive
import org.json.JSONArray
import org.json.JSONObject
import com.dorderio.core.util.report
import com.dorderio.core.base.string
import com.dorderio.core.util.toast

internal class SafeEditorCallAfterReport(
    private val activity: EdgelessEditorActivity,
    private val action: String,
    private val param: String?,
    private val call: SafeEditorCallRunner
) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(joParams: JSONObject?, jaParams: JSONArray?, sParam: String?) {
        onEditorCallLogged(joParams, jaParams, sParam)
    }

    private fun onEditorCallLogged(joParams: JSONObject?, jaParams: JSONArray?, sParam: String?) {
        activity.report("EDITOR $action with $param") { uploaded ->
            if (uploaded) {
                call.runEditorCall()
            } else {
                // The report result arrives in a callback, so the activity is checked before the
                // toast is shown.
                if (activity.isAlive()) {
                    activity.toast(string(R.string.terrible_failure) + "\n" + string(R.string.please_try_again_soon))
                }
            }
        }
    }
}
