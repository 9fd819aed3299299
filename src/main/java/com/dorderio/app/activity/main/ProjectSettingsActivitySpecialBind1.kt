/*
 * Finds the view with the stored id in the activity on every call, throwing if it is absent.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

internal class ProjectSettingsActivitySpecialBind1(
    private val activity: Activity,
    private val id: Int
) : Function0<View> {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
