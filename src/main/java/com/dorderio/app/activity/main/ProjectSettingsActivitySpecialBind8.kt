/*
 * Looks up the stored view id in the activity per call, throwing NullPointerException when it is
 * absent.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

internal class ProjectSettingsActivitySpecialBind8(
    private val activity: Activity,
    private val id: Int
) : Function0<View> {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
