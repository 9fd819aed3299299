/*
 * Each call finds the view by id, throwing NullPointerException if it is missing.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class OrderPrintActivitySpecialBind3(private val activity: Activity, private val id: Int) : () -> View {
  override fun invoke(): View = activity.findViewById<View>(id)!!
}
