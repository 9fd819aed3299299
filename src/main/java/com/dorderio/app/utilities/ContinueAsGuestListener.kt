/*
 * Handles the confirm button of a guest-mode dialog. Once the checkbox check passes, it records
 * acceptance, switches on offline mode, grants user consent, logs an analytics event and runs the
 * follow-up action.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import android.widget.CompoundButton
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.base.putBoolean
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref

class ContinueAsGuestListener(
    private val cautious: Boolean,
    private val cbTerms: CompoundButton,
    private val cbPrivacy: CompoundButton,
    private val activity: ToolbarActivity,
    private val accepted: Ref.BooleanRef,
    private val cbConfirmedAllRights: CompoundButton?,
    private val forImmediateAction: Boolean,
    private val andDo: () -> Unit
) : Function1<DialogInterface, Unit> {
    override fun invoke(it: DialogInterface) {
        // The terms and privacy boxes are checked only in cautious mode; otherwise the guest path
        // goes ahead whatever their state.
        if (cautious && (!cbTerms.isChecked || !cbPrivacy.isChecked))
            activity.toast(R.string.terms_must_be_accepted_to_proceed)
        else {
            // Written through the shared reference so the code that created this listener can see
            // that the user accepted.
            accepted.element = true

            if (isPdfEditor) {
                userPreferences.putBoolean("prefsKeyAcceptedPdfTerms", true)
                // A null rights checkbox stores false.
                userPreferences.putBoolean("prefsKeyHasAllFuturePdfFontsRights", cbConfirmedAllRights?.isChecked == true)
            }

            defaultPrefs().putBoolean("offline_mode", true)
            if (!forImmediateAction)
                userPreferences.putBoolean("prefsKeyNew", true)
            activity.provideUserConsent(true)
            Analytics.track("Continue as guest")
            andDo()
        }
    }
}
