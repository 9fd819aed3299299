/*
 * Callback that opens the support contact flow from a DowngradeActivity, with CancelRequestInfo
 * adding the failed cancel response's status and body as details.
 */
package com.dorderio.app.activity

import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.contactSupport
import org.json.JSONObject

internal class CancelSubscriptionReport(
    private val activity: DowngradeActivity,
    private val response: ApiResponse<JSONObject>
) : () -> Unit {
    override fun invoke() {
        activity.contactSupport(details = CancelRequestInfo(response))
    }
}
