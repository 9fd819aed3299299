/*
 * Looks up the stored id in the activity on each invoke; the result is null unless a view exists
 * there and is an ImageView.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import android.widget.ImageView
import kotlin.jvm.internal.Lambda
import kotlin.jvm.functions.Function0

class OptionalViewFinder3(private val activity: Activity, private val id: Int) : Lambda<View?>(0), Function0<View?> {
    override fun invoke(): View? = activity.findViewById<View?>(id) as? ImageView
}
