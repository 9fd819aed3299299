package com.dorderio.app.utilities

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Lambda

// Looks up the view with the given id in the activity when invoked.
class CropImageActivityBindCrop(private val activity: Activity, private val id: Int) : Lambda<View>(0), () -> View {
        /**
         * Invoke only after the content view holding this id has been set.
         */
        override fun invoke(): View = activity.findViewById<View>(id)
    }
