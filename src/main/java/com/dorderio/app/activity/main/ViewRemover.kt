/*
 * Removes the wrapped view from its parent when that parent is a ViewGroup; otherwise nothing
 * happens.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.view.ViewGroup

class ViewRemover(private val view: View) {
    fun removeFromParent() {
        view.parent.let { (it as? ViewGroup)?.removeView(view) }
    }
}
