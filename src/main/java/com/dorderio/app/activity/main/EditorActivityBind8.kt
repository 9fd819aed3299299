/*
 * Returns the activity's view for the stored id on each invoke, failing with NullPointerException
 * when it is absent.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Lambda
import kotlin.jvm.functions.Function0

class EditorActivityBind8(
    private val activity: Activity,
    private val id: Int
) : Lambda<View>(0), Function0<View> {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
