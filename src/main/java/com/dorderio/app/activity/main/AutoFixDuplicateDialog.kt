/*
 * Contact-support action for the duplicate step; invoking it shows a warning whose callback fills
 * the JSONObject through AutoFixDuplicateFailure.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.showWarning
import org.json.JSONObject

internal class AutoFixDuplicateDialog(private val activity: OrderPrintActivity,
                             private val duplicateResult: ApiResponse<JSONObject>) : () -> Unit {
    override fun invoke() {
        activity.showWarning { AutoFixDuplicateFailure(duplicateResult)(it) }
    }
}
