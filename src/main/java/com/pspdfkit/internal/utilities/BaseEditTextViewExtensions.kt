/*
 * Maps each VerticalTextAlignment value to the matching vertical Android Gravity flag, so the
 * alignment can be applied as a view's gravity.
 */
@file:JvmName("BaseEditTextViewExtensions")

package com.pspdfkit.internal.utilities

import android.view.Gravity
import com.pspdfkit.annotations.VerticalTextAlignment

public fun convertTextVerticalAlignmentToGravity(verticalTextAlignment: VerticalTextAlignment): Int =
    when (verticalTextAlignment) {
        VerticalTextAlignment.TOP -> Gravity.TOP
        VerticalTextAlignment.CENTER -> Gravity.CENTER_VERTICAL
        VerticalTextAlignment.BOTTOM -> Gravity.BOTTOM
    }
