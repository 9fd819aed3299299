/*
 * Gives the activity's view with the stored id on each call, with no caching; a missing id throws.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

internal class ProjectSettingsActivitySpecialBind3(
    private val activity: Activity,
    private val id: Int
) : Function0<View> {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
