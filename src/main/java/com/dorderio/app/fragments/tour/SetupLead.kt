package com.dorderio.app.fragments.tour

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.core.base.findActivity
import com.dorderio.pdf.R

/**
 * A step of the account set-up that follows the user type, like [SetupBusiness]: nothing else in
 * the project says what it asks, so it shows its title and goes on to the formats.
 */
class SetupLead : TourStepBase() {
    override val screen = DialogScreen.SETUP_LEAD
    override val layoutId = R.layout.fragment_fallback
    override val totalPages get() = AccountSetupActivity.steps.size
    override val setupPage get() = AccountSetupActivity.steps.indexOf(screen)

    override fun setupButtons(db: AlertDialog.Builder) {
        db.setPositiveButton(R.string.next, SetupLeadClickListener())
    }

    companion object {
        /** Next: in the account set-up, the step after the user type shows; elsewhere the alert just closes. */
        @JvmStatic
        fun onLeadDialogClick(dialog: DialogInterface, which: Int) {
            (findActivity((dialog as AlertDialog).context) as? AccountSetupActivity)?.showNextStep(DialogScreen.SETUP_USER_TYPE)
        }
    }
}
