/*
 * Writes auto-fix batch-delete failure details into the given JSONObject, mutating it in place,
 * together with the whole batch's response data.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.ApiResponse
import org.json.JSONArray
import org.json.JSONObject

internal class AutoFixBatchDeleteFailure(private val batchDeleteResults: List<ApiResponse<JSONObject>>,
                                private val wholeResult: ApiResponse<JSONArray>) : (JSONObject) -> Unit {
    override fun invoke(joData: JSONObject) {
        addBatchDeleteFailure(joData)
    }

    private fun addBatchDeleteFailure(joData: JSONObject) {
        // Needs at least one result that did not succeed, otherwise first throws; null data counts
        // as a failure, so id 7 gives print_pages_auto_fix_delete_7.
        joData.put("reason", batchDeleteResults.first { it.data?.optString("status") != "success" }.let {
            "print_pages_auto_fix_delete_${it.id}"
        }).put("http_result", wholeResult.data)
    }
}
