/*
 * Resolves the view for the id on every call, and throws if the activity lacks it.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

internal class RegisterActivityEtPasswordLookup(
  private val activity: Activity,
  private val id: Int
) : () -> View {

  override fun invoke() = activity.findViewById<View>(id)!!
}
