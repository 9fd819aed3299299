package com.dorderio.app.utilities

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Lambda

// Looks up the view with the given id in the activity when invoked.
class CropImageActivityBindCancel(private val activity: Activity, private val id: Int) : Lambda<View>(0), () -> View {
        /**
         * If the id is missing, the non-null View return throws NullPointerException.
         */
        override fun invoke(): View = activity.findViewById<View>(id)
    }
