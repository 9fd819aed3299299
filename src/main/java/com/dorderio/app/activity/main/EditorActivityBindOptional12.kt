/*
 * Returns the view with the stored id only if it is a ProgressBar; a missing view or any other
 * widget yields null.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import kotlin.jvm.internal.Lambda
import kotlin.jvm.functions.Function0

class EditorActivityBindOptional12(
    private val activity: Activity,
    private val id: Int
) : Lambda<View?>(0), Function0<View?> {
    override fun invoke(): View? = activity.findViewById<View>(id) as? ProgressBar
}
