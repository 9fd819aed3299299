/*
 * Handles an email sign-in 404 that follows registration by tracking a sign-up start, reporting
 * the unexpected state, then sending the user to support.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.contactSupport
import com.dorderio.core.util.ErrorReporter

internal class RegisterActivityEmailSignIn404(
  private val activity: RegisterActivity
) : (String) -> Unit {

  override fun invoke(message: String) {
    activity.trackSignInStart("email", isSignUp = true)
    ErrorReporter.report(Exception("Email login 404 after register 409 after login 404"))
    activity.contactSupport("email_sign_in_404_after_register_409")
  }
}
