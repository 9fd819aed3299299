package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Lambda

// Looks up the view with the given id in the activity when invoked.
class MediaLicensePaymentActivitySpecialInlinedBind9(private val thisBind: Activity, private val id: Int) : Lambda<View>(0), () -> View {

    /**
     * Each call repeats the lookup, so cache the returned view if called often.
     */
    override fun invoke(): View = thisBind.findViewById<View>(id)!!
}
