package com.dorderio.app.fragments.tour

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.core.base.findActivity
import com.dorderio.pdf.R

/** The account set-up's app theme step: light, dark or as the system sets it. */
class SetupAppTheme : TourStepBase() {
    override val screen = DialogScreen.SETUP_APP_THEME
    override val layoutId = R.layout.fragment_fallback
    override val totalPages get() = AccountSetupActivity.steps.size
    override val setupPage get() = AccountSetupActivity.steps.indexOf(screen)

    override fun setupButtons(db: AlertDialog.Builder) {
        isCancelable = false
        db.setSingleChoiceItems(R.array.app_themes, themes.indexOf(AppCompatDelegate.getDefaultNightMode()).coerceAtLeast(0), null)
        db.setPositiveButton(R.string.next, SetupAppThemeClickListener())
    }

    companion object {
        /** The night modes in the order of R.array.app_themes. */
        private val themes = listOf(
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
            AppCompatDelegate.MODE_NIGHT_NO,
            AppCompatDelegate.MODE_NIGHT_YES
        )

        /** Next: the email validation step shows, then the checked theme applies. */
        @JvmStatic
        fun onAppThemeDialogClick(dialog: DialogInterface, which: Int) {
            val mode = themes[(dialog as AlertDialog).listView.checkedItemPosition]
            (findActivity(dialog.context) as? AccountSetupActivity)?.showNextStep(DialogScreen.SETUP_APP_THEME)
            if (mode != AppCompatDelegate.getDefaultNightMode())
                AppCompatDelegate.setDefaultNightMode(mode)
        }
    }
}
