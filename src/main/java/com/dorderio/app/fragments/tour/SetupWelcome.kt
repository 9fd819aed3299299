package com.dorderio.app.fragments.tour

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.core.base.findActivity
import com.dorderio.pdf.R

/** The account set-up's first step: a welcome that leads on to the user type. */
class SetupWelcome : TourStepBase() {
    override val screen = DialogScreen.SETUP_WELCOME
    override val layoutId = R.layout.fragment_fallback
    override val totalPages get() = AccountSetupActivity.steps.size
    override val setupPage get() = AccountSetupActivity.steps.indexOf(screen)

    override fun setupButtons(db: AlertDialog.Builder) {
        isCancelable = false
        db.setMessage(R.string.setup_welcome_message)
        db.setPositiveButton(R.string.next, DelegatingClickListener())
    }
}

/** The tour set-up's welcome "Next" (DelegatingClickListener): the step after the welcome shows. */
object TourSetupScreen {
    @JvmStatic
    fun onTourDialogClick(dialog: DialogInterface, which: Int) {
        (findActivity((dialog as AlertDialog).context) as? AccountSetupActivity)?.showNextStep(DialogScreen.SETUP_WELCOME)
    }
}
