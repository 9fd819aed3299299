/*
 * When invoked, calls showKeyboard with the held activity and text field to open the keyboard.
 */
package com.dorderio.app.activity.main

import android.widget.EditText
import com.dorderio.app.utilities.showKeyboard

internal class RegisterActivityOnLaidOut(
  private val activity: RegisterActivity,
  private val text: EditText
) : () -> Unit {

  override fun invoke() {
    showKeyboard(activity, text)
  }
}
