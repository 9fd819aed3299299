package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Lambda

// Looks up the view with the given id in the activity when invoked.
class MediaLicensePaymentActivitySpecialInlinedBind4(private val thisBind: Activity, private val id: Int) : Lambda<View>(0), () -> View {

    /**
     * Fails at runtime when the id is missing, not with a null result.
     */
    override fun invoke(): View = thisBind.findViewById<View>(id)!!
}
