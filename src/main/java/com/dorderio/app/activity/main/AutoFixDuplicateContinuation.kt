/*
 * Decides what follows the auto-fix duplicate step. It records step 8 first. It then finishes the
 * activity if userNeedsToGoOnline is true; otherwise it shows a confirmation whose cancel path
 * finishes and whose contact-support path opens a warning.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.showConfirmation
import com.dorderio.app.utilities.userNeedsToGoOnline
import org.json.JSONObject

internal class AutoFixDuplicateContinuation(private val activity: OrderPrintActivity,
                                   private val duplicateResult: ApiResponse<JSONObject>) {
    suspend fun run() = activity.run {
        setStep(8)
        if (userNeedsToGoOnline(this))
            activity.finish()
        else
            activity.showConfirmation(
                    onCancel = AutoFixDuplicateFinish(activity),
                    onContactSupport = AutoFixDuplicateDialog(activity, duplicateResult)
            )
    }
}
