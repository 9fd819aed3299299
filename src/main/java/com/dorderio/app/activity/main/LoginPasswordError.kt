/*
 * Marks the login password field as incorrect, ignoring the passed string and leaving the login
 * button as it is.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.setErrorById
import com.dorderio.pdf.R

internal class LoginPasswordError(

        private val activity: LoginActivity
) : (String) -> Unit {
    override fun invoke(it: String) {
        activity.etPassword.setErrorById(R.string.incorrect_password)
    }
}
