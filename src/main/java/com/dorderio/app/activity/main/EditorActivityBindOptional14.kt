/*
 * Looks up the stored id on every invoke and returns the matching view, or null when the activity
 * has none.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Lambda
import kotlin.jvm.functions.Function0

class EditorActivityBindOptional14(
    private val activity: Activity,
    private val id: Int
) : Lambda<View?>(0), Function0<View?> {
    override fun invoke(): View? = activity.findViewById<View>(id) as? View
}
