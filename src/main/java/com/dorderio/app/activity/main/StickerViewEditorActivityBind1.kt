/*
 * Finds the view with this id in the activity on each call; throws if missing.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class StickerViewEditorActivityBind1(
    val activity: Activity,
    val id: Int
) : () -> View {
    override fun invoke(): View {
        return activity.findViewById<View>(id)!!
    }
}
