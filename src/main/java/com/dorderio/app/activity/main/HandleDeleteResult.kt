/*
 * Extension on SettingsActivity that turns a delete or deactivate response into UI outcomes by
 * branching on the status code.
 */
package com.dorderio.app.activity.main

import androidx.annotation.StringRes

import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.logOut
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.showSupportDialog
import com.dorderio.app.utilities.userNeedsToGoOnline
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.appString
import com.dorderio.core.base.putBoolean
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

import org.json.JSONObject

/**
 * Handles the server's reply to a delete or deactivate request: logs out or finishes deletion on success, otherwise offers support unless the user has to go online first.
 */
internal suspend fun SettingsActivity.handleDeleteResult(deactivateOnly: Boolean, baseReason: String, @StringRes errorMessage: Int, deleteResult: ApiResponse<JSONObject>) {
    // Progress is hidden before any branch, so it is cleared whatever the status.
    hideProgress()

    // 204 is success in both modes, but 206 only when deactivateOnly; a full delete returning 206
    // goes to the failure path.
    if (deleteResult.status == 204 || (deactivateOnly && deleteResult.status == 206)) {
        if (deactivateOnly) {
            toast(R.string.profile_deactivated)

            logOut(LogOutFlow.ACTIVE, fromDelete = true)
        } else {
            userPreferences.putBoolean("prefsKeyDeletedInApp", true)

            onDeletedInApp()
        }
    } else if (!userNeedsToGoOnline()) {
        // Both calls use the same tag, e.g. baseReason "delete" with status 500 gives
        // "delete_500". An error response passes the message positionally, otherwise as the named
        // errorMessage argument.
        if (deleteResult.isError)
            showSupportDialog("${baseReason}_${deleteResult.status}", appString(errorMessage))
        else
            showSupportDialog("${baseReason}_${deleteResult.status}", errorMessage = appString(errorMessage))
    }
}
