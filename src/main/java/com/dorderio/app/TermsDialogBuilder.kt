/*
 * Sets up the terms dialog's continue button. Both the terms and privacy boxes must be checked
 * before anything proceeds. In the PDF editor build, acceptance and the future-fonts choice are
 * saved to preferences before the config is fetched.
 */
package com.dorderio.app

import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.utilities.isPdfEditor
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.putBoolean
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.setOnCancel
import com.dorderio.core.util.showToast
import com.dorderio.pdf.R

class TermsDialogBuilder(private val cbTerms: CompoundButton, private val cbPrivacy: CompoundButton, private val activity: LandingActivity) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alertCompatCustomView: AlertBuilder<out AlertDialog>) { with(alertCompatCustomView) {
        positiveButton(R.string.action_continue) {
            if (!cbTerms.isChecked || !cbPrivacy.isChecked)
                // If either box is unchecked, only a toast is shown and nothing is saved.
                activity.showToast(R.string.terms_must_be_accepted_to_proceed)
            else if (activity.hasFragments()) {
                if (isPdfEditor) {
                    userPreferences.putBoolean("prefsKeyAcceptedPdfTerms", true)
                    // A missing future-fonts checkbox is saved as false.
                    userPreferences.putBoolean("prefsKeyHasAllFuturePdfFontsRights", activity.futureFontsCheckbox?.isChecked ?: false)
                }

                activity.fetchConfigAndProceed(true)
            }
        }

        setOnCancel {
        }
    } }
}
