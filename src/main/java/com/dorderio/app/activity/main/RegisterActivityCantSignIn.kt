/*
 * Opens the can't-sign-in dialog for the email flow, tagging the failure as android_error.
 */
package com.dorderio.app.activity.main

internal fun RegisterActivity.showCantSignInAfterRegister(email: String, firstName: String, e: Throwable) {
  showCantSignInDialog(
    flow = "email",
    reason = "android_error",
    email = email,
    givenName = firstName,
    error = e
  )
}
