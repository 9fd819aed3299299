/*
 * Handles the error dialog's action by sending a support report about the failed profile update,
 * then closing the screen three seconds later.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.contactSupport
import com.dorderio.core.base.runDelayed
import org.json.JSONObject

internal class OnErrorDialog(private val activity: EditProfileActivity, private val reasonSuffix: String?, private val result: ApiResponse<Any?>?) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // The reason is update_profile, plus _suffix and _status when present; for example, suffix
        // "photo" and status 500 give update_profile_photo_500, and the HTTP fields are added only
        // when a result exists.
        activity.contactSupport { it: JSONObject ->
            it.put("reason", "update_profile" + (reasonSuffix?.let { suffix -> "_$suffix" } ?: "") + (result?.let { result -> "_${result.status}" } ?: ""))
            result?.let { result ->
                it.put("http_status", result.status).put("http_result", result.data)
            }
        }

        // Close the screen shortly after handing the report over
        runDelayed(3000L) {
            activity.finish()
        }
    }
}
