package com.dorderio.app.activity.main

import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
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
 * Edits the signed-in user's profile: the name is loaded from business/users/me and saved back to
 * it.
 */
class EditProfileActivity : Hilt_EditProfileActivity() {
    @Inject
    lateinit var userRepository: UserRepository

    override val layoutId: Int get() = R.layout.activity_edit_profile

    val firstNameField: EditText by lazy { EditProfileActivityBind5(this, R.id.etFirstName)() as EditText }
    val lastNameField: EditText by lazy { EditProfileActivityBind6(this, R.id.etLastName)() as EditText }
    val saveButton by lazy { EditProfileActivityBind7(this, R.id.bSave)() }

    /** Dismissing the loading dialog takes the progress away. */
    val loadingDialog = DialogInterface.OnDismissListener { hideProgress() }

    override fun onCreateView(savedInstanceState: Bundle?) {
        saveButton.isEnabled = false
        saveButton.setOnClickListener { save() }
        showProgress()
        lifecycleScope.launch {
            val r = userRepository.fetchUserDetails()
            hideProgress()
            if (r is UserDetailsResponse.Success) {
                firstNameField.setText(r.userDetails?.get("first_name")?.firstOrNull())
                lastNameField.setText(r.userDetails?.get("last_name")?.firstOrNull())
                saveButton.isEnabled = true
            } else {
                showUpdateError((r as? UserDetailsResponse.Fail)?.errorResult)
            }
        }
    }

    private fun save() {
        val first = firstNameField.text.toString().trim()
        val last = lastNameField.text.toString().trim()
        showProgress()
        updateUserProfile(
            "first_name" to first,
            "last_name" to last,
            "full_name" to "$first $last".trim(),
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
    private fun showUpdateError(result: ApiResponse<*>?) {
        alertCompat(R.string.could_not_update_profile, R.string.error) {
            neutralButton(getString(R.string.contact_s, Constants.supportContact), OnErrorDialog(this@EditProfileActivity, null, result))
            okButton()
            onDismiss(OnErrorDismiss(this@EditProfileActivity))
        }.showSafely()
    }
}
