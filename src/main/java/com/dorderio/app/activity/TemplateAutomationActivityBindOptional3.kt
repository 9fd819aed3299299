/*
 * Wraps a view lookup as a no-argument function, repeated on every invoke.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class TemplateAutomationActivityBindOptional3(private val activity: Activity, private val id: Int) : Lambda<View?>(0), Function0<View?> {
    /**
     * Returns null rather than throwing when the layout holds no view with this id.
     */
    override fun invoke(): View? = activity.findViewById(id)
}
