package com.dorderio.app.activity.main

import com.dorderio.pdf.R
import shared.core.app.util.Reporter
import shared.core.common.content.Resources
import shared.core.common.ui.Dialogs
import org.json.JSONArray
import org.json.JSONObject

internal class SafeEditorCall2(
    private val activity: EdgelessEditorActivity,
    private val action: String,
    private val param: String?,
    private val call: SafeEditorCall1
) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(joParams: JSONObject?, jaParams: JSONArray?, sParam: String?) {
        onEditorCallLogged(joParams, jaParams, sParam)
    }

    private fun onEditorCallLogged(joParams: JSONObject?, jaParams: JSONArray?, sParam: String?) {
        // The editor call is retried only when the report upload succeeds. Otherwise a toast
        // shows, but only while the activity is still alive.
        Reporter.report(activity, "EDITOR $action with $param") { uploaded ->
            if (uploaded) {
                call.runEditorCall()
            } else {
                Dialogs.whenAlive(activity) {
                    // Two messages joined by a newline into one toast.
                    Dialogs.toast(activity, Resources.string(R.string.terrible_failure) + "\n" + Resources.string(R.string.please_try_again_soon))
                }
            }
        }
    }
}
