/*
 * Shows the account set-up's user type step as a non-cancelable alert listing each
 * OnboardingType's title, with the first one checked. Next goes through SetupUserTypeClickListener
 * to the static handler, which reads the checked row back as an OnboardingType and saves it to the
 * profile.
 */
package com.dorderio.app.fragments.tour

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.model.OnboardingType
import com.dorderio.app.utilities.updateUserProfile
import com.dorderio.core.base.findActivity
import com.dorderio.pdf.R

/** The account set-up's user type step: personal or business use, saved to the user's profile. */
class SetupUserType : TourStepBase() {
    override val screen = DialogScreen.SETUP_USER_TYPE
    override val layoutId = R.layout.fragment_fallback
    override val totalPages get() = AccountSetupActivity.steps.size
    /**
     * indexOf gives -1 when this screen is not in AccountSetupActivity.steps.
     */
    override val setupPage get() = AccountSetupActivity.steps.indexOf(screen)

    override fun setupButtons(db: AlertDialog.Builder) {
        isCancelable = false
        // The rows follow OnboardingType.values() order, which the click handler relies on when it
        // indexes by position; every type needs a titleId, or `!!` throws.
        db.setSingleChoiceItems(OnboardingType.values().map { getString(it.titleId!!) }.toTypedArray(), 0, null)
        db.setPositiveButton(R.string.next, SetupUserTypeClickListener())
    }

    companion object {
        /** Next: the checked type goes to the profile as "dorderio_general_use", then the formats step shows. */
        @JvmStatic
        fun onUserTypeDialogClick(dialog: DialogInterface, which: Int) {
            val type = OnboardingType.values()[(dialog as AlertDialog).listView.checkedItemPosition]
            // Outside AccountSetupActivity nothing is saved.
            val activity = findActivity(dialog.context) as? AccountSetupActivity ?: return
            // The value is the enum constant's name, lowercased; the next step shows only after
            // the save succeeds.
            activity.updateUserProfile("dorderio_general_use" to type.name.lowercase(), onSuccess = {
                activity.showNextStep(DialogScreen.SETUP_USER_TYPE)
            })
        }
    }
}
