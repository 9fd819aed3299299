/*
 * Marks the login email field with an error and re-enables the login button, asking for an email
 * when the input is empty and for a valid one otherwise.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.setErrorById
import com.dorderio.pdf.R

internal class LoginEmailError(

        private val activity: LoginActivity
) : (String) -> Unit {
    override fun invoke(email: String) {
        with(activity) {
            etEmail.setErrorById(if (email.isNotEmpty()) R.string.please_enter_a_valid_email_address else R.string.please_enter_your_email)
            loginButton.isEnabled = true
        }
    }
}
