package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.dorderio.app.SignInActivity
import com.dorderio.pdf.R

/**
 * Email sign-in: the email (handed in as "item") and the password; a wrong email or password is
 * shown on its field and the button is enabled again.
 */
class LoginActivity : SignInActivity() {
    override val layoutId: Int
        get() = R.layout.activity_login

    val etEmail by lazy { LoginActivityBinding1(this, R.id.etEmail)() as EditText }

    val etPassword by lazy { LoginActivityBinding2(this, R.id.etPassword)() as EditText }

    val loginButton by lazy(LoginActivityBinding3(this, R.id.bLogin))

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        val email = intent.getStringExtra("item").orEmpty()
        etEmail.setText(email)
        loginButton.setOnClickListener { logIn() }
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
}
