package com.dorderio.app.fragments.tour

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.DialogScreen
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.core.base.findActivity
import com.dorderio.core.base.getBoolean
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getPreferences
import com.dorderio.core.base.getString
import com.dorderio.core.util.showToast
import com.dorderio.pdf.R
import kotlinx.coroutines.launch

/**
 * The account set-up's last step: the user confirms the link sent to their address ("validated" on their
 * profile), opens their email app, or leaves it for later.
 */
class SetupEmailValidation : TourStepBase() {
    override val screen = DialogScreen.SETUP_EMAIL_VALIDATION
    override val layoutId = R.layout.fragment_fallback
    override val totalPages get() = AccountSetupActivity.steps.size
    override val setupPage get() = AccountSetupActivity.steps.indexOf(screen)

    override fun setupButtons(db: AlertDialog.Builder) {
        isCancelable = false
        db.setMessage(getString(R.string.setup_email_validation_message, getString(getDefaultPreferences(), "user_email")))
        db.setPositiveButton(R.string.i_validated_my_email, SetupEmailValidationValidatedClickListener())
        db.setNeutralButton(R.string.open_email_app, SetupEmailValidationOpenEmailAppClickListener())
        db.setNegativeButton(R.string.later, SetupEmailValidationLaterClickListener())
    }

    companion object {
        /** Validated: the profile is read again; a validated address ends the setup, otherwise the step stays. */
        @JvmStatic
        fun onValidatedClick(dialog: DialogInterface, which: Int) {
            val activity = findActivity((dialog as AlertDialog).context) as? AccountSetupActivity ?: return
            activity.lifecycleScope.launch {
                Dorderio.userRepository.fetchUserDetails(clearCache = true)
                if (getPreferences().getBoolean("validated"))
                    activity.showNextStep(DialogScreen.SETUP_EMAIL_VALIDATION)
                else {
                    activity.showToast(R.string.email_not_validated_yet)
                    activity.showDialogScreen(DialogScreen.SETUP_EMAIL_VALIDATION)
                }
            }
        }

        /** Open email app: the email app opens, and the step stays for when the user is back. */
        @JvmStatic
        fun onOpenEmailAppClick(dialog: DialogInterface, which: Int) {
            val activity = findActivity((dialog as AlertDialog).context) as? AccountSetupActivity ?: return
            activity.showDialogScreen(DialogScreen.SETUP_EMAIL_VALIDATION)
            runCatching {
                activity.startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_EMAIL).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }.onFailure { activity.showToast(R.string.no_email_app) }
        }

        /** Later: the setup ends unvalidated. */
        @JvmStatic
        fun onLaterClick(dialog: DialogInterface, which: Int) {
            (findActivity((dialog as AlertDialog).context) as? AccountSetupActivity)?.showNextStep(DialogScreen.SETUP_EMAIL_VALIDATION)
        }
    }
}
