/*
 * Reacts to the result of fetching the whole design list: a connection error toasts a message and
 * finishes the activity, otherwise a support prompt finishes on OK and sends the status and raw
 * result. Then it deletes the duplicate design.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.AppEnvironment
import com.dorderio.app.RequestSession
import com.dorderio.app.model.Project
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.showSupportPrompt
import com.dorderio.app.utilities.support
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun OrderPrintActivity.deleteDuplicatedDesign(wholeResult: ApiResponse<JSONArray>, duplicate: Project): ApiResponse<JSONObject> {
    if (wholeResult.connectionError) {
        toast(R.string.please_check_your_connection)
        finish()
    } else
        showSupportPrompt(onOk = { finish() }) {
            support { joData ->
                joData.put("reason", "print_pages_auto_fix_delete_${wholeResult.status}").put("http_result", wholeResult.result)
            }
        }

    // Runs on both branches, even after finish() was called; the path takes the active company id
    // first, then the design id.
    return repository.request(
        String.format("brand/companies/%1\$s/designs/%2\$s", getActiveCompanyIdBase(), duplicate.designId()),
        session = RequestSession, method = MethodType.DELETE
    )
}
