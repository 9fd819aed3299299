/*
 * Signs up a new user by email. signUp trims the typed name and email, stores the picked language
 * and country, and posts the fields from buildAuthRequest to "business/users". The answer takes
 * one of three paths: a 409 status tries a sign-in with the same email and password, a result
 * finishes the registration, and anything else shows the connection-error dialog. View creation,
 * saved state and events are passed to both parents, SignInActivity first.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.SignInActivity
import com.dorderio.app.model.Event
import com.dorderio.app.network.FirestarterK
import com.dorderio.core.util.ActivityRef
import com.dorderio.pdf.R
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Email sign-up for an email that has no account yet ("item"): name and password, then the
 * language, country and consents of [Registration]. An email that turns out to exist offers the
 * sign-in instead.
 */
class RegisterActivity : SignInActivity(), Registration {
    override val layoutId: Int
        get() = R.layout.activity_register

    override val contextActivity: SignInActivity
        get() = this

    val etFirstName by lazy { RegisterActivityViewLookup(this, R.id.etFirstName)() as EditText }
    val etEmail by lazy { RegisterActivityEtEmailLookup(this, R.id.etEmail)() as EditText }
    val etPassword by lazy { RegisterActivityEtPasswordLookup(this, R.id.etPassword)() as EditText }

    /**
     * The r-prefixed views are the ones Registration reads for language, country, consents and the
     * register button. Each is looked up once, on first use, so none may be read before the layout
     * is set.
     */
    override val rEtLanguage by lazy { findViewById<View>(R.id.etLanguage) as EditText }
    override val rEtCountry by lazy { findViewById<View>(R.id.etCountry) as EditText }
    override val rCbEmailNotifications by lazy { findViewById<View>(R.id.cbEmailNotifications) as CheckBox }
    override val rLlTerms: View by lazy { findViewById<View>(R.id.llTerms)!! }
    override val rCbTerms by lazy { findViewById<View>(R.id.cbTerms) as CheckBox }
    override val rLlPrivacy: View by lazy { findViewById<View>(R.id.llPrivacy)!! }
    override val rCbPrivacy by lazy { findViewById<View>(R.id.cbPrivacy) as CheckBox }
    override val rTvTerms by lazy { findViewById<View>(R.id.tvTerms) as TextView }
    override val rTvPrivacy by lazy { findViewById<View>(R.id.tvPrivacy) as TextView }
    override val rBRegister by lazy { findViewById<View>(R.id.bRegister) as Button }

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Both parents declare onCreateView, so each super call is qualified; the SignInActivity
        // setup runs before the Registration one.
        super<SignInActivity>.onCreateView(savedInstanceState)
        super<Registration>.onCreateView(savedInstanceState)
        // A missing "item" extra leaves the email field empty rather than null.
        etEmail.setText(intent.getStringExtra("item").orEmpty())
        // View.post queues RegisterActivityOnLaidOut on the field's message queue instead of
        // running it during onCreateView.
        etFirstName.post(RegisterActivityOnLaidOut(this, etFirstName))
    }

    override fun signUp(languageCode: String, countryCode: String, emailConsent: Boolean) {
        // The email and first name are trimmed, but the password is sent as typed, so leading or
        // trailing spaces are part of it.
        val email = etEmail.text.toString().trim()
        val password = etPassword.text.toString()
        val firstName = etFirstName.text.toString().trim()
        // The language and country are saved before the request is built, so they are stored
        // whatever the server answers.
        savePreSignInPrefs(languageCode, countryCode)
        setProgressVisibility(View.VISIBLE)
        // A blank first name is sent as null, not as an empty string.
        buildAuthRequest(
            firstName = firstName.ifEmpty { null }, email = email, password = password,
            languageCode = languageCode, countryCode = countryCode, emailConsent = emailConsent
        ) { postParams ->
            FirestarterK<JSONObject>(lifecycleScope, "business/users", postParams, AppEnvironment.apiBaseUrl(), true) { r ->
                when {
                    // Status 409 is checked before the result, so a conflict never reaches
                    // registration.
                    r.status == 409 -> {
                        setProgressVisibility(View.GONE)
                        // The address has an account: it signs in with the password given; a wrong one
                        // opens the existing-email dialog.
                        signInWith(
                            email, password, onUserDoesNotExist = RegisterActivityEmailSignIn404(this),
                            onWrongCredentials = RegisterActivityExistingEmailAction(this, email)
                        )
                    }
                    // The registration runs in the application scope, not in this activity's
                    // lifecycleScope; ActivityRef hands it the activity.
                    r.result != null -> Dorderio.applicationScope.launch {
                        ActivityRef(this@RegisterActivity).registerWithResponse(
                            applicationContext, r, password, countryCode, languageCode, email, firstName
                        )
                    }
                    else -> showCantConnectToServersDialog("email", r, r.status, email, true, givenName = firstName)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super<SignInActivity>.onSaveInstanceState(outState)
        super<Registration>.onSaveInstanceState(outState)
    }

    override fun onEventMainThread(event: Event) {
        super<SignInActivity>.onEventMainThread(event)
        super<Registration>.onEventMainThread(event)
    }
}
