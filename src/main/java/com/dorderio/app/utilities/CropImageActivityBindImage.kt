package com.dorderio.app.utilities

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Lambda

// Looks up the view with the given id in the activity when invoked.
class CropImageActivityBindImage(private val activity: Activity, private val id: Int) : Lambda<View>(0), () -> View {
        /**
         * Looks up again on every call, so nothing is cached between invocations.
         */
        override fun invoke(): View = activity.findViewById<View>(id)
    }
