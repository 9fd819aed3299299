package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Lambda

// Looks up the view with the given id in the activity when invoked.
class MediaLicensePaymentActivitySpecialInlinedBind7(private val thisBind: Activity, private val id: Int) : Lambda<View>(0), () -> View {

    /**
     * Throws if the id is absent, because the platform result is checked non-null.
     */
    override fun invoke(): View = thisBind.findViewById<View>(id)!!
}
