package com.dorderio.app

import android.content.Context
import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.core.base.putBool

/**
 * Brings the user's details over to this device once after entering the app (asked for by
 * "prefsKeyTransferDetails"): fetches them from the backend and stores them, then clears the request.
 */
internal class TransferDetailsAction(private val appContext: Context) : () -> Unit {
    override fun invoke() {
        Dorderio.launchAppTask {
            if (Dorderio.userRepository.fetchUserDetails() is UserDetailsResponse.Success)
                getUserPreferences().putBool("prefsKeyTransferDetails", false)
        }
    }
}
