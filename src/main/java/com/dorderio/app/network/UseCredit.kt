package com.dorderio.app.network

import android.app.Activity
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

/**
 * Uses one of the user's credits on the design about to be exported; the export starts from the
 * "cmdUseCreditOnProject" event that follows. No endpoint takes a credit here, so none is used:
 * the user is told the credits could not be verified, and nothing is exported. [onDone] runs either way.
 */
fun useCredit(activity: Activity?, onDone: () -> Unit) {
    activity.toast(R.string.could_not_verify_available_credits)
    onDone()
}
