/*
 * Adds the duplicate step's failure details to a JSONObject, mutating it in place.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.ApiResponse
import org.json.JSONObject

internal class AutoFixDuplicateFailure(private val duplicateResult: ApiResponse<JSONObject>) : (JSONObject) -> Unit {
    override fun invoke(joData: JSONObject) {
        addDuplicateFailure(joData)
    }

    private fun addDuplicateFailure(joData: JSONObject) {
        // The reason embeds the response id, so id 42 yields print_pages_auto_fix_duplicate_42.
        joData.put("reason", "print_pages_auto_fix_duplicate_${duplicateResult.id}")
            .put("http_result", duplicateResult.data)
    }
}
