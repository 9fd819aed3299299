/*
 * On each call, finds the activity view with this id and gives null if it is missing or not an
 * ImageView.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import android.widget.ImageView

private class OptionalImageViewLookup2(private val activity: Activity, private val id: Int) : (() -> View?) {
    override fun invoke() = activity.findViewById<View?>(id) as? ImageView
}
