/*
 * Decides what follows an auto-fix batch delete. If userNeedsToGoOnline reports true, the activity
 * finishes. Otherwise a confirmation is shown: its cancel path finishes the activity, and its
 * contact-support path opens a warning that carries the delete results.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.showConfirmation
import com.dorderio.app.utilities.userNeedsToGoOnline
import org.json.JSONArray
import org.json.JSONObject

internal class AutoFixBatchDeleteContinuation(private val activity: OrderPrintActivity,
                                     private val batchDeleteResults: List<ApiResponse<JSONObject>>,
                                     private val wholeResult: ApiResponse<JSONArray>) {
    suspend fun run() = activity.run {
        if (userNeedsToGoOnline(this))
            activity.finish()
        else
            activity.showConfirmation(
                    onCancel = AutoFixBatchDeleteFinish(activity),
                    onContactSupport = AutoFixBatchDeleteDialog(activity, batchDeleteResults, wholeResult)
            )
    }
}
