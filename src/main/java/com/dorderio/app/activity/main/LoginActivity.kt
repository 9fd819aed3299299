package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.SignInActivity
import com.dorderio.app.utilities.isValidEmail
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.hideKeyboard
import kotlinx.coroutines.launch
import com.dorderio.pdf.R

/**
 * Email sign-in: the email (handed in as "item") and the password; a wrong email or password is
 * shown on its field and the button is enabled again.
 */
class LoginActivity : SignInActivity() {
    override val layoutId: Int
        get() = R.layout.activity_login

    val etEmail by lazy { LoginEmailFieldLookup(this, R.id.etEmail)() as EditText }

    val etPassword by lazy { LoginPasswordFieldLookup(this, R.id.etPassword)() as EditText }

    val loginButton by lazy(LoginButtonLookup(this, R.id.bLogin))

    val bForgotPassword by lazy(LoginForgotPasswordButtonLookup(this, R.id.bForgotPassword))

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        val email = intent.getStringExtra("item").orEmpty()
        etEmail.setText(email)
        loginButton.setOnClickListener { logIn() }
        bForgotPassword.setOnClickListener { resetPassword() }
        // Opened from "forgot password?" with a known email: the reset email is asked for at once.
        if (intent.getBooleanExtra("FORGOT_PASSWORD", false) && email.isNotEmpty()) resetPassword()
        // The keyboard opens on the field still to fill.
        val field = if (email.isEmpty()) etEmail else etPassword
        field.post(LoginLaidOutAction(this, field))
    }

    fun logIn() {
        if (!isIdle) return
        loginButton.isEnabled = false
        signInWith(
            etEmail.text.toString().trim(),
            etPassword.text.toString(),
            onInvalidEmail = LoginEmailError(this),
            onUserDoesNotExist = LoginEmailNotFound(this),
            onWrongCredentials = LoginPasswordError(this)
        )
    }

    /** Asks the server to email a password reset link to the entered address. */
    fun resetPassword() {
        val email = etEmail.text.toString().trim()
        if (!isValidEmail(email)) {
            LoginEmailError(this)(email)
            return
        }
        hideKeyboard()
        setProgressVisibility(View.VISIBLE)
        lifecycleScope.launch {
            handleForgotPasswordResponse(
                Dorderio.repository.execute(
                    "business/users/password/reset", newJsonObject().put("email", email).toRequestBody(),
                    doNotAppendCredentials = true, parseErrorResponse = true
                )
            )
        }
    }
}
