/*
 * Whatever action string arrives, shows the existing-email register dialog for the stored address.
 */
package com.dorderio.app.activity.main

internal class RegisterActivityExistingEmailAction(
  private val activity: RegisterActivity,
  private val email: String
) : (String) -> Unit {

  override fun invoke(action: String) {
    activity.showRegisterWithExistingEmailDialog("email", email)
  }
}
