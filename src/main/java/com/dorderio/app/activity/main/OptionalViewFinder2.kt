/*
 * Each invoke re-runs findViewById on the held activity for the stored id, giving null when no
 * view has it.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Lambda
import kotlin.jvm.functions.Function0

class OptionalViewFinder2(private val activity: Activity, private val id: Int) : Lambda<View?>(0), Function0<View?> {
    override fun invoke(): View? = activity.findViewById<View?>(id) as? View
}
