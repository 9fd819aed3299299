/*
 * A private function object that takes an activity and does nothing.
 */
package com.dorderio.app.activity.main

import android.app.Activity

private data object RegisterActivityNoOpAction : (Activity) -> Unit {
  override fun invoke(activity: Activity) = Unit
}
