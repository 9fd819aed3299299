/*
 * Drives a sign-up form that collects a language, a country and three consent checkboxes, then
 * hands the choices to signUp. An implementing class supplies the views and the host activity, and
 * must call onCreateView, onSaveInstanceState and onEventMainThread from its own lifecycle and
 * event hooks. The chosen codes live in the tag of each EditText, while the visible text only
 * shows a display name. Picker dialogs report choices back through onEventMainThread, and the
 * Register button reads the tags and checks them before calling signUp.
 */
package com.dorderio.app.activity.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.DialogScreen
import com.dorderio.app.SignInActivity
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.model.Country
import com.dorderio.app.model.Event
import com.dorderio.app.model.Language
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.defaultLanguageAndCountry
import com.dorderio.app.utilities.findCountry
import com.dorderio.app.utilities.gdprMayApplyCallback
import com.dorderio.app.utilities.i18n
import com.dorderio.app.utilities.isCautious
import com.dorderio.app.utilities.isGdprCountry
import com.dorderio.app.utilities.provideUserConsent
import com.dorderio.app.utilities.runIfOnlineContext
import com.dorderio.core.base.getDefaultEditor
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getString
import com.dorderio.core.base.hideKeyboard
import com.dorderio.core.base.putNullableStringSet
import com.dorderio.core.util.SelectableLinkMovementMethod
import com.dorderio.core.util.deserialize
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.setErrorById
import com.dorderio.core.util.toDisplayText
import com.dorderio.core.util.toHtml
import com.dorderio.core.util.toast
import com.dorderio.core.util.typeToken
import com.dorderio.pdf.R
import org.json.JSONArray

interface Registration {

    companion object {
        /**
         * Intent extra keys that onCreateView reads to preset the checkboxes on a fresh start.
         */
        const val CONSENT_EMAIL = "CONSENT_EMAIL"
        const val CONSENT_TERMS = "CONSENT_TERMS"
        const val CONSENT_PRIVACY = "CONSENT_PRIVACY"
    }

    val contextActivity: SignInActivity

    val rEtLanguage: EditText

    val rEtCountry: EditText

    val rCbEmailNotifications: CheckBox

    val rLlTerms: View

    val rCbTerms: CheckBox

    val rLlPrivacy: View

    val rCbPrivacy: CheckBox

    val rTvTerms: TextView

    val rTvPrivacy: TextView

    val rBRegister: Button

    /**
     * Called only from the Register click handler, after every check has passed, with non-empty
     * language and country codes.
     */
    fun signUp(languageCode: String, countryCode: String, emailConsent: Boolean)

    @SuppressLint("ClickableViewAccessibility")
    fun onCreateView(savedInstanceState: Bundle?) {
        // A touch on the field opens a picker instead of typing. On ACTION_UP the listener calls
        // performClick itself and returns true to consume the event; other actions return false so
        // the view still handles them.
        rEtLanguage.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                contextActivity.showDialogScreen(DialogScreen.LANGUAGE_PICKER)
                view.performClick()
                true
            } else false
        }

        rEtCountry.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                contextActivity.showDialogScreen(DialogScreen.COUNTRY_PICKER)
                view.performClick()
                true
            } else false
        }

        // On recreation only the code tags are restored here; the defaults lookup and consent
        // defaults are skipped.
        if (savedInstanceState != null) {
            val savedLanguage = savedInstanceState.getString("language_code")
            val savedCountry = savedInstanceState.getString("country_code")

            rEtLanguage.tag = savedLanguage
            rEtCountry.tag = savedCountry
        } else {
            contextActivity.defaultLanguageAndCountry { languageCode, countryCode ->
                rEtLanguage.tag = languageCode
                rEtCountry.tag = countryCode

                rEtLanguage.setText(languageCode.toDisplayText())
                rEtCountry.setText(countryCode.toDisplayText())

                // An empty code skips both the remote lookup and the name resolution, so the field
                // keeps the toDisplayText form of the raw code.
                if (languageCode.isNotEmpty()) {
                    FirestarterK<JSONArray>(
                        contextActivity.lifecycleScope,
                        "config/languages.json",
                        env = AppEnvironment.apiBaseUrl()
                    ) {
                        // Cache the set of supported languages before resolving the selected one
                        it.result?.let {
                            // The JSON array is turned back into a set of strings and stored in
                            // preferences; a missing result or failed parse leaves the stored set
                            // untouched.
                            val type = typeToken<Set<String>>()
                            it.toString().deserialize(type)?.let {
                                getDefaultPreferences().putNullableStringSet("prefsKeySupportedLanguages", it)
                            }
                        }

                        // i18n may replace the tag with its own code, so the code sent at sign-up
                        // is the one it resolves, not the raw default.
                        contextActivity.i18n(languageCode, true) {
                            rEtLanguage.tag = it.code
                            rEtLanguage.setText(it.nativeName)
                        }
                    }
                }

                if (countryCode.isNotEmpty())
                    contextActivity.findCountry(countryCode) {
                        rEtCountry.setText(it.name)
                    }

                // Runs with alreadyConsented false, so when not cautious all three boxes start
                // checked.
                updateConsent(countryCode)
            }
        }

        rCbEmailNotifications.text = getString(R.string.s_can_contact_me_via_email_you_can_always_change_this_later, Constants.supportEmail)
        rTvTerms.text = getString(R.string.i_accept_the_s_terms_of_service, Constants.termsUrl).toHtml()
        rTvPrivacy.text = getString(R.string.i_understand_the_s1_privacy_policy_its_super_simple_s1_check_it_out, Constants.privacyUrl).toHtml()

        // Link taps in the terms and privacy text open WebContainerActivity, passing the tapped
        // value under the "text" extra.
        SelectableLinkMovementMethod.applyTo(contextActivity, rTvTerms, false) {
            with(rTvTerms) {
                context?.startActivity(newIntentForClass(context, WebContainerActivity::class.java, "text" to it))
            }
        }

        SelectableLinkMovementMethod.applyTo(contextActivity, rTvPrivacy, false) {
            with(rTvPrivacy) {
                context?.startActivity(newIntentForClass(context, WebContainerActivity::class.java, "text" to it))
            }
        }

        // The row, and the text itself, both toggle the matching checkbox so the whole line acts
        // as one tap target.
        rLlTerms.setOnClickListener { rCbTerms.isChecked = !rCbTerms.isChecked }
        rLlPrivacy.setOnClickListener { rCbPrivacy.isChecked = !rCbPrivacy.isChecked }

        rTvTerms.setOnClickListener { rCbTerms.isChecked = !rCbTerms.isChecked }
        rTvPrivacy.setOnClickListener { rCbPrivacy.isChecked = !rCbPrivacy.isChecked }

        rBRegister.setOnClickListener {
            contextActivity.hideKeyboard()

            val language = rEtLanguage.tag?.toString()
            val country = rEtCountry.tag?.toString()

            // Checks run in this order and stop at the first failure. Only rLlTerms' visibility
            // gates the check, yet it requires both terms and privacy to be ticked.
            if (rLlTerms.isVisible && (!rCbTerms.isChecked || !rCbPrivacy.isChecked))
                contextActivity.toast(R.string.terms_must_be_accepted_to_proceed)
            else if (language.isNullOrEmpty())
                rEtLanguage.setErrorById(R.string.select_an_option)
            else if (country.isNullOrEmpty())
                rEtCountry.setErrorById(R.string.select_your_country)
            else if (contextActivity.isIdle)
                contextActivity.runIfOnlineContext {
                    if (contextActivity.isIdle) {
                        // Consent is recorded before signUp is called.
                        contextActivity.provideUserConsent(true)
                        signUp(language, country, rCbEmailNotifications.isChecked)
                    }
                }
        }

        // Extras are applied only when present, and never on recreation, so the restored checkbox
        // states are not overwritten.
        if (savedInstanceState == null) {
            if (contextActivity.intent.hasExtra(CONSENT_EMAIL))
                rCbEmailNotifications.isChecked = contextActivity.intent.getBooleanExtra(CONSENT_EMAIL, false)

            if (contextActivity.intent.hasExtra(CONSENT_TERMS))
                rCbTerms.isChecked = contextActivity.intent.getBooleanExtra(CONSENT_TERMS, false)

            if (contextActivity.intent.hasExtra(CONSENT_PRIVACY))
                rCbPrivacy.isChecked = contextActivity.intent.getBooleanExtra(CONSENT_PRIVACY, false)
        }
    }

    fun savePreSignInPrefs(languageCode: String, countryCode: String) {
        // apply() writes the two codes in the background and does not report failure.
        getDefaultEditor().putString("prefsKeyPreSignInLanguageCode", languageCode).putString("prefsKeyPreSignInCountryCode", countryCode).apply()
    }

    /**
     * Sets the three checkboxes to a default that depends on the country and on whether the
     * cautious mode is on.
     */
    private fun updateConsent(country: String, alreadyConsented: Boolean = false) {
        if (isCautious()) {
            contextActivity.gdprMayApplyCallback { gdprMayApply ->
                val consentDefault = !country.isGdprCountry() && !gdprMayApply
                rCbEmailNotifications.isChecked = consentDefault
                rCbTerms.isChecked = consentDefault
                rCbPrivacy.isChecked = consentDefault
            }
        } else if (!alreadyConsented) {
            rCbEmailNotifications.isChecked = true
            rCbTerms.isChecked = true
            rCbPrivacy.isChecked = true
        }
    }

    /**
     * Handles picker results. Any other command is ignored.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdLanguageSelected" -> {
                // The cast throws if obj is not a Language, so senders of this command must attach
                // one.
                val language = event.obj as Language
                rEtLanguage.tag = language.code
                rEtLanguage.setText(language.nativeName)
            }
            "cmdCountrySelected" -> {
                val country = event.obj as Country
                rEtCountry.tag = country.code
                rEtCountry.setText(country.name)
                // Passes alreadyConsented true, so changing the country only resets the boxes in
                // cautious mode.
                updateConsent(country.code, true)
            }
        }
    }

    /**
     * Uses the same keys that onCreateView reads back. A null tag is not saved and comes back as
     * null.
     */
    fun onSaveInstanceState(outState: Bundle) {
        if (rEtLanguage.tag != null)
            outState.putString("language_code", rEtLanguage.tag.toString())

        if (rEtCountry.tag != null)
            outState.putString("country_code", rEtCountry.tag.toString())
    }
}
