/*
 * Finds the view with the given id on each call; a missing view or one that is not an ImageView
 * yields null.
 */
package com.dorderio.app

import android.app.Activity
import android.view.View
import android.widget.ImageView
import kotlin.jvm.functions.Function0

internal class LandingLogoLookup(private val activity: Activity, private val id: Int): Function0<ImageView?> {
    override fun invoke(): ImageView? = activity.findViewById<View>(id) as? ImageView
}
