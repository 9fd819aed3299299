/*
 * Wraps a support-contact request as a function of an Activity, attaching failure details built
 * from the conversion status.
 */
package com.dorderio.app.fragments

import android.app.Activity
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.utilities.contactSupport

class ContactSupportAction(private val status: ConversionStatus) : (Activity) -> Unit {
    override operator fun invoke(activity: Activity) = contactSupport(activity)

    fun contactSupport(activity: Activity) {
        activity.contactSupport(
            details = PutFailureReason(status)
        )
    }
}
