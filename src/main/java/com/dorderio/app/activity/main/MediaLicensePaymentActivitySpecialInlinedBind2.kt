package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Lambda

// Looks up the view with the given id in the activity when invoked.
class MediaLicensePaymentActivitySpecialInlinedBind2(private val thisBind: Activity, private val id: Int) : Lambda<View>(0), () -> View {

    /**
     * Kotlin's non-null check makes this throw if no view has this id.
     */
    override fun invoke(): View = thisBind.findViewById<View>(id)!!
}
