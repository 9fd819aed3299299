/*
 * Deferred action that opens contact support on the settings activity, with details filled by
 * AddRequestDetails from the stored reason and response.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.contactSupport

import org.json.JSONObject

internal class SendCancelSubscriptionsReport(private val activity: SettingsActivity, private val baseReason: String, private val response: ApiResponse<JSONObject>) : () -> Unit {
        override fun invoke() {
            activity.contactSupport(details = AddRequestDetails(baseReason, response))
        }

}
