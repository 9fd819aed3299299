package com.dorderio.app.activity.main

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.logOut
import com.dorderio.core.util.AlertBuilder
import org.json.JSONObject

/**
 * Deletes the account (or with [deactivateOnly] deactivates the profile): the user's subscriptions
 * are cancelled first, and [executeDeleteResponse] goes on from that reply.
 */
fun SettingsActivity.executeDelete(deactivateOnly: Boolean = false) {
    isDeleteInProgress = true
    showProgress()
    FirestarterK<JSONObject>(lifecycleScope, "payment/profiles/me", method = MethodType.DELETE) { r ->
        try {
            executeDeleteResponse(deactivateOnly, r)
        } finally {
            isDeleteInProgress = false
        }
    }
}

/** The account is gone on the server: the user is signed out of it here. */
fun SettingsActivity.onDeletedInApp() = logOut(LogOutFlow.ACTIVE, fromDelete = true)

/** The reply to the delete or deactivate request itself. */
internal class ExecuteDeleteAccountResponse(
    private val activity: SettingsActivity,
    private val deactivateOnly: Boolean,
    private val baseReason: String,
    @StringRes private val errorMessage: Int
) : suspend (ApiResponse<out JSONObject>) -> Unit {
    override suspend fun invoke(r: ApiResponse<out JSONObject>) =
        activity.handleDeleteResult(deactivateOnly, baseReason, errorMessage, r)
}

/** Lists the subscriptions that the store has to cancel (the app can't). */
internal class ExecuteDeleteKnownErrorsDialog(private val messages: Set<String>) : (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(builder: AlertBuilder<AlertDialog>) {
        builder.setMessage(messages.joinToString("\n\n"))
        builder.positiveButton(android.R.string.ok, ExecuteDeleteDoNothing)
    }
}

/** Writes to support about the failed [action], with the server's reply. */
internal class ExecuteDeleteErrorDetails(
    private val activity: SettingsActivity,
    private val action: String,
    private val r: ApiResponse<JSONObject>
) : () -> Unit {
    override fun invoke() {
        activity.contactSupport { it.put("reason", "${action}_${r.code}").put("response", r.data) }
    }
}
