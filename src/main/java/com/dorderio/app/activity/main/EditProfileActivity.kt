package com.dorderio.app.activity.main

import com.dorderio.core.activity.ToolbarActivity
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.DialogScreen
import com.dorderio.app.model.Country
import com.dorderio.app.model.Event
import com.dorderio.app.model.Language
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.UserRepository
import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.updateUserProfile
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.okButton
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Edits the signed-in user's profile: the name, country and language are loaded from
 * business/users/me and saved back to it; country and language are picked in their pickers.
 */
class EditProfileActivity : Hilt_EditProfileActivity() {
    @Inject
    lateinit var userRepository: UserRepository

    override val layoutId: Int get() = R.layout.activity_edit_profile

    val firstNameField: EditText by lazy { EditProfileFirstNameLookup(this, R.id.etFirstName)() as EditText }
    val lastNameField: EditText by lazy { EditProfileLastNameLookup(this, R.id.etLastName)() as EditText }
    val saveButton by lazy { EditProfileSaveButtonLookup(this, R.id.bSave)() }
    val countryField: TextView by lazy { EditProfileCountryFieldLookup(this, R.id.tvCountry)() as TextView }
    val languageField: TextView by lazy { EditProfileLanguageFieldLookup(this, R.id.tvLanguage)() as TextView }
    val countryButton by lazy { EditProfileCountryButtonLookup(this, R.id.bCountry)() }
    val languageButton by lazy { EditProfileLanguageButtonLookup(this, R.id.bLanguage)() }

    /** The codes of the country and language shown, saved as the details "country_code" and "language_code". */
    private var countryCode: String? = null
    private var languageCode: String? = null

    /** Dismissing the loading dialog takes the progress away. */
    val loadingDialog = DialogInterface.OnDismissListener { hideProgress() }

    override fun onCreateView(savedInstanceState: Bundle?) {
        saveButton.isEnabled = false
        saveButton.setOnClickListener { save() }
        countryButton.isEnabled = false
        languageButton.isEnabled = false
        countryButton.setOnClickListener { showDialogScreen(DialogScreen.COUNTRY_PICKER) }
        languageButton.setOnClickListener { showDialogScreen(DialogScreen.LANGUAGE_PICKER) }
        showProgress()
        lifecycleScope.launch {
            val r = userRepository.fetchUserDetails()
            hideProgress()
            if (r is UserDetailsResponse.Success) {
                firstNameField.setText(r.userDetails?.get("first_name")?.firstOrNull())
                lastNameField.setText(r.userDetails?.get("last_name")?.firstOrNull())
                r.userDetails?.get("country_code")?.firstOrNull()?.let { onCountry(Country(it, Country.nameOf(it))) }
                r.userDetails?.get("language_code")?.firstOrNull()
                    ?.let { code -> Language.getAll(this@EditProfileActivity)?.firstOrNull { it.code == code } }?.let(::onLanguage)
                countryButton.isEnabled = true
                languageButton.isEnabled = true
                saveButton.isEnabled = true
            } else {
                showUpdateError((r as? UserDetailsResponse.Fail)?.errorResult)
            }
        }
    }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdCountrySelected" -> onCountry(event.obj as Country)
            "cmdLanguageSelected" -> onLanguage(event.obj as Language)
        }
    }

    private fun onCountry(country: Country) {
        countryCode = country.code
        FetchUserDetailsCountry(this)(country)
    }

    private fun onLanguage(language: Language) {
        languageCode = language.code
        FetchUserDetailsLanguage(this)(language)
    }

    private fun save() {
        val first = firstNameField.text.toString().trim()
        val last = lastNameField.text.toString().trim()
        showProgress()
        updateUserProfile(
            "first_name" to first,
            "last_name" to last,
            "full_name" to "$first $last".trim(),
            *listOfNotNull(countryCode?.let { "country_code" to it }, languageCode?.let { "language_code" to it }).toTypedArray(),
            onError = {
                hideProgress()
                showUpdateError(it)
                true
            },
            onSuccess = {
                lifecycleScope.launch {
                    userRepository.fetchUserDetails()
                    hideProgress()
                    toast(R.string.profile_updated)
                    finish()
                }
            }
        )
    }

    /** Tells the user that the profile could not be loaded or saved, and offers to write to support. */
    /** Errors are told only while the screen is still open. */
    fun canShowError() = !isFinishing

    /** Tells that [response] failed with [messageId], offering support with the reason [reason] (as [showUpdateError] does). */
    fun showError(response: ApiResponse<*>?, messageId: Int, reason: String) {
        alertCompat(messageId, R.string.error) {
            neutralButton(getString(R.string.contact_s, Constants.supportContact), OnErrorDialog(this@EditProfileActivity, reason, response))
            okButton()
        }.showSafely()
    }

    companion object {
        /** The user's new profile picture [url] (already stored) is told to the screens that show it. */
        @Suppress("UNUSED_PARAMETER")
        fun updateProfilePicture(activity: EditProfileActivity, url: String) = Event("cmdProfilePictureUpdated", url).send()
    }

    private fun showUpdateError(result: ApiResponse<*>?) {
        alertCompat(R.string.could_not_update_profile, R.string.error) {
            neutralButton(getString(R.string.contact_s, Constants.supportContact), OnErrorDialog(this@EditProfileActivity, null, result))
            okButton()
            onDismiss(OnErrorDismiss(this@EditProfileActivity))
        }.showSafely()
    }
}

/** The progress dialog shown, if any. */
val ToolbarActivity.dialog: android.app.Dialog? get() = progressDialog

/** Shows progress with [messageId]; unless [cancelable], Back doesn't close it. */
fun ToolbarActivity.showProgress(@androidx.annotation.StringRes messageId: Int, cancelable: Boolean) {
    showProgress(messageId)
    progressDialog?.setCancelable(cancelable)
}
