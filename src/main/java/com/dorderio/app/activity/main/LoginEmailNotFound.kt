/*
 * Flags the login email field as not found and re-enables the login button, ignoring the passed
 * string.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.setErrorById
import com.dorderio.pdf.R

internal class LoginEmailNotFound(

        private val activity: LoginActivity
) : (String) -> Unit {
    override fun invoke(it: String) {
        with(activity) {
            etEmail.setErrorById(R.string.email_not_found)
            loginButton.isEnabled = true
        }
    }
}
