package com.dorderio.app.network

import com.dorderio.core.base.getBoolean
import com.dorderio.core.base.getPreferences
import com.dorderio.core.base.putBoolean
import com.dorderio.core.util.log

private const val KEY_RECOVERING_ACCOUNT = "prefsKeyRecoveringAccount"

/** The user was logged out to sign in to the same account again (RECOVER flow). */
fun isRecoveringAccount(): Boolean = getPreferences().getBoolean(KEY_RECOVERING_ACCOUNT)

fun setRecoveringAccount(recovering: Boolean) {
    getPreferences().putBoolean(KEY_RECOVERING_ACCOUNT, recovering)
}

/** The recovery sign-in is over: the account is signed in again ([success]) or not. */
fun markRecoveryComplete(success: Boolean) {
    log("Account recovery ${if (success) "complete" else "failed"}")
    setRecoveringAccount(false)
}
