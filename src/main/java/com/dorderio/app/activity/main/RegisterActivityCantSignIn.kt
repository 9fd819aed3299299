package com.dorderio.app.activity.main

/**
 * The method and code suffix are fixed. The caller's exception is passed through so the dialog can
 * reflect it.
 */
private fun RegisterActivity.showCantSignInAfterRegister(email: String, firstName: String, e: Throwable) {
  showCantSignInDialog(
    method = "email",
    codeSuffix = "android_error",
    email = email,
    showActions = true,
    firstName = firstName,
    error = e
  )
}
