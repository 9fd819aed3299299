package com.dorderio.app.activity.main

import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import com.dorderio.app.network.Repository
import com.dorderio.app.network.UserRepository
import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.app.utilities.manageSubscriptions
import com.dorderio.app.utilities.showError
import com.dorderio.core.activity.ToolbarPreferenceActivity
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.okButton
import com.dorderio.core.util.showDialog
import com.dorderio.core.util.showSafely
import com.dorderio.pdf.R
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The settings: the profile, "upload original" and the e-mail preferences page.
 */
class SettingsActivity : Hilt_SettingsActivity() {
    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var repository: Repository

    override val preferencesResId: Int get() = R.xml.settings

    /** Set while a delete or deactivate request runs, so that a second tap sends none. */
    var isDeleteInProgress = false

    override fun onCreatePreferences() = setupPreferences()

    /** Managing the store's subscriptions: Huawei devices have no Google Play (SettingsActivitySetupPreferencesHuaweiCheck), others open its list. */
    fun handlePreferenceAction() {
        if (!SettingsActivitySetupPreferencesHuaweiCheck(this)()) manageSubscriptions()
    }

    /** Huawei devices have no Google Play to manage the subscriptions in: the user is told so. */
    fun handleHuaweiClick() {
        alertCompat(R.string.google_sign_in_unavailable_description) { okButton() }.showDialog()
    }

    private fun setupPreferences() {
        findPreference(R.string.key_edit_profile)?.setOnPreferenceClickListener {
            startActivity(newIntentForClass<EditProfileActivity>())
            true
        }
        findPreference(R.string.key_upload_original)?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, value ->
            SettingsActivityUploadOriginalTracker(value)
            true
        }
        findPreference(R.string.key_email_preferences)?.setOnPreferenceClickListener {
            // The page's token comes with the user's details.
            lifecycleScope.launch {
                val r = userRepository.fetchUserDetails()
                if (r is UserDetailsResponse.Success)
                    SettingsActivityOpenEmailPreferences(this@SettingsActivity)(r.userDetails.orEmpty())
                else
                    showError()
            }
            true
        }
        findPreference(R.string.key_deactivate_profile)?.setOnPreferenceClickListener {
            alertCompat(getString(R.string.deactivate_profile_question), getString(R.string.deactivate_profile)) {
                positiveButton(R.string.yes, DeactivateProfileListener(this@SettingsActivity))
                negativeButton(R.string.no)
            }.showSafely()
            true
        }
        findPreference(R.string.key_delete_account)?.setOnPreferenceClickListener {
            alertCompat(getString(R.string.delete_account_question), getString(R.string.delete_account)) {
                positiveButton(R.string.delete, DeleteAccountListener(this@SettingsActivity))
                negativeButton(R.string.cancel)
            }.showSafely()
            true
        }
    }
}
