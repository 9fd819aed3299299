package com.dorderio.core.base

import android.view.View
import androidx.annotation.DimenRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentManager

fun dimensionPixelSize(@DimenRes id: Int): Int = appContext.resources.getDimensionPixelSize(id)

/** Goes back one screen, unless the state is saved already (a pop then would throw). */
fun FragmentManager.popBackStackSafely() {
    if (!isStateSaved) popBackStack()
}

/** The view keeps its own padding: the window insets are not applied to it. */
fun View.removeWindowInsets() = ViewCompat.setOnApplyWindowInsetsListener(this) { _, _ -> WindowInsetsCompat.CONSUMED }
