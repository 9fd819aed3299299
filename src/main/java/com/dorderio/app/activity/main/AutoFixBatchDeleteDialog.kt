/*
 * Contact-support action for a failed auto-fix batch delete; invoking it calls showWarning with a
 * callback that fills the passed JSONObject through AutoFixBatchDeleteFailure.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.showWarning
import org.json.JSONArray
import org.json.JSONObject

internal class AutoFixBatchDeleteDialog(private val activity: OrderPrintActivity,
                               private val batchDeleteResults: List<ApiResponse<JSONObject>>,
                               private val wholeResult: ApiResponse<JSONArray>) : () -> Unit {
    override fun invoke() {
        activity.showWarning { AutoFixBatchDeleteFailure(batchDeleteResults, wholeResult)(it) }
    }
}
