/*
 * Makes the account in one of two ways, depending on which sign-in extra the launching intent
 * carries, once the registration form has its language, country and e-mail consent. Both
 * supertypes declare the lifecycle, state and event hooks, so each override here calls the
 * SignInActivity version first and then the Registration one. The form's views are found lazily
 * and handed to Registration through its overridden properties.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.view.View
import com.dorderio.app.SignInActivity
import com.dorderio.app.model.Event
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.dorderio.pdf.R

/**
 * Completes a sign-up begun with Google ("GOOGLE_ACCOUNT") or Facebook ("FACEBOOK_TOKEN", with
 * "EMAIL", "FIRST_NAME", "LAST_NAME", "ENTERED_CUSTOM_EMAIL"): the language, country and consents
 * of [Registration], then the account is created with that sign-in.
 */
class SocialRegisterActivity : SignInActivity(), Registration {
    override val layoutId: Int
        get() = R.layout.activity_social_register

    override val contextActivity: SignInActivity
        get() = this

    /**
     * Each view is looked up on its first read and then kept, so later reads return the same view.
     */
    override val rEtLanguage by lazy { SocialRegisterActivityEtLanguageLookup(this, R.id.etLanguage)() as EditText }
    override val rEtCountry by lazy { SocialRegisterActivityEtCountryLookup(this, R.id.etCountry)() as EditText }
    override val rCbEmailNotifications by lazy { SocialRegisterActivityCbEmailNotificationsLookup(this, R.id.cbEmailNotifications)() as CheckBox }
    override val rLlTerms: View by lazy(SocialRegisterActivityLlTermsLookup(this, R.id.llTerms))
    override val rCbTerms by lazy { SocialRegisterActivityCbTermsLookup(this, R.id.cbTerms)() as CheckBox }
    override val rLlPrivacy: View by lazy(SocialRegisterActivityLlPrivacyLookup(this, R.id.llPrivacy))
    override val rCbPrivacy by lazy { SocialRegisterActivityCbPrivacyLookup(this, R.id.cbPrivacy)() as CheckBox }
    override val rTvTerms by lazy { SocialRegisterActivityTvTermsLookup(this, R.id.tvTerms)() as TextView }
    override val rTvPrivacy by lazy { (findViewById<View>(R.id.tvPrivacy) as TextView) }
    override val rBRegister by lazy { SocialRegisterActivityBRegisterLookup(this, R.id.bRegister)() as Button }

    /**
     * SignInActivity's setup runs before Registration's. Swapping the two calls changes which one
     * sees the other's state.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        super<SignInActivity>.onCreateView(savedInstanceState)
        super<Registration>.onCreateView(savedInstanceState)
    }

    override fun signUp(languageCode: String, countryCode: String, emailConsent: Boolean) {
        // The chosen language and country are stored before either sign-in starts. Both paths
        // therefore find them already saved.
        savePreSignInPrefs(languageCode, countryCode)
        val account = intent.getParcelableExtra<GoogleSignInAccount>("GOOGLE_ACCOUNT")
        // A Google account in the intent wins: the Facebook extras are not read at all.
        if (account != null) {
            signInWith(account, languageCode = languageCode, countryCode = countryCode, emailConsent = emailConsent)
            return
        }
        // With neither extra present, signUp ends here. The prefs are saved, but no sign-in is
        // started.
        val token = intent.getParcelableExtra<AccessToken>("FACEBOOK_TOKEN") ?: return
        signInWith(
            token, intent.getStringExtra("EMAIL"), intent.getStringExtra("FIRST_NAME"), intent.getStringExtra("LAST_NAME"),
            intent.getBooleanExtra("ENTERED_CUSTOM_EMAIL", false),
            languageCode = languageCode, countryCode = countryCode, emailConsent = emailConsent
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Both supertypes write their state into the same outState, in the same order as
        // onCreateView.
        super<SignInActivity>.onSaveInstanceState(outState)
        super<Registration>.onSaveInstanceState(outState)
    }

    override fun onEventMainThread(event: Event) {
        // Each event goes first to SignInActivity's handler and then to Registration's.
        super<SignInActivity>.onEventMainThread(event)
        super<Registration>.onEventMainThread(event)
    }
}
