package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Lambda

// Looks up the view with the given id in the activity when invoked.
class MediaLicensePaymentActivitySpecialInlinedBind11(private val thisBind: Activity, private val id: Int) : Lambda<View>(0), () -> View {

    /**
     * Looks up again on each call, so call only after the content view is set.
     */
    override fun invoke(): View = thisBind.findViewById<View>(id)!!
}
