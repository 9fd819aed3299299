/*
 * Dialog callback object whose invoke forwards to accept, whose body takes no action.
 */
package com.dorderio.app.fragments.create

import android.content.DialogInterface

internal object CheckHasFormatsListener : (@ParameterName(name = "it") DialogInterface) -> Unit {
  override fun invoke(p1: DialogInterface) = accept(p1)
  
  fun accept(it: DialogInterface) {}
}
