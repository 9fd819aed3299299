/*
 * Returns the view with the given id from the activity when invoked; a missing view throws.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.view.View

internal class BindViewLookup5(private val activity: Activity, private val id: Int) : () -> View {
  override fun invoke(): View { return activity.findViewById<View>(id)!! }
}
