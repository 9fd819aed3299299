/*
 * Makes an AppBarLayout refuse drag gestures by always answering false.
 */
package com.dorderio.app.activity.main

import com.google.android.material.appbar.AppBarLayout

class NoDragCallback : AppBarLayout.Behavior.DragCallback() {
    override fun canDrag(appBarLayout: AppBarLayout): Boolean = false
}
