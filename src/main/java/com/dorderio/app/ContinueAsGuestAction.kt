/*
 * Runs when the user picks guest mode on the landing screen. If isCautious() is true, it asks
 * gdprMayApplyCallback whether GDPR may apply and then builds a consent dialog. The dialog has
 * terms and privacy checkboxes, link text that opens in WebContainerActivity, and rows that flip
 * their checkbox when tapped. TermsDialogBuilder receives both boxes and finishes the dialog
 * before it is shown. Otherwise the activity's enter(true) is called straight away.
 */
package com.dorderio.app

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.gdprMayApplyCallback
import com.dorderio.app.utilities.isCautious
import com.dorderio.app.utilities.test.register
import com.dorderio.core.base.getFormattedString
import com.dorderio.core.util.SelectableLinkMovementMethod
import com.dorderio.core.util.AppCompatAlertBuilder
import com.dorderio.core.util.inflateLayout
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.showDialog
import com.dorderio.core.util.toHtml
import com.dorderio.pdf.R

class ContinueAsGuestAction(private val activity: LandingActivity) : () -> Unit {

    override fun invoke() {
        val caut = isCautious()
        if (caut) gdprMayApplyCallback(activity) { gdprMayApply ->
            val dialogView = activity.inflateLayout(R.layout.dialog_guest_mode)
            val cbTerms = dialogView.findViewById<CompoundButton>(R.id.cbTerms)
            val cbPrivacy = dialogView.findViewById<CompoundButton>(R.id.cbPrivacy)
            val tvTerms = dialogView.findViewById<TextView>(R.id.tvTerms)
            val tvPrivacy = dialogView.findViewById<TextView>(R.id.tvPrivacy)
            // Where GDPR may apply, both boxes start unticked so the user has to consent explicitly
            val defaultState = !gdprMayApply
            // register.checkBox keeps references to both boxes before their starting state is set.
            register.checkBox.terms.set(cbTerms)
            register.checkBox.privacy.set(cbPrivacy)
            cbTerms.isChecked = defaultState
            cbPrivacy.isChecked = defaultState

            // The URLs are put into the format strings, and toHtml turns the results into styled
            // text whose links can be tapped.
            tvTerms.text = getFormattedString(R.string.i_accept_the_s_terms_of_service, Constants.termsUrl).toHtml()
            tvPrivacy.text = getFormattedString(R.string.i_understand_the_s1_privacy_policy_its_super_simple_s1_check_it_out, Constants.privacyUrl).toHtml()

            // A tapped link opens WebContainerActivity with the link under the "text" extra. If
            // the view has no context, nothing is started.
            SelectableLinkMovementMethod.applyTo(activity, tvTerms, false) { link ->
                tvTerms.context?.let { context ->
                    context.startActivity(newIntentForClass(context, WebContainerActivity::class.java, "text" to link))
                }
            }
            SelectableLinkMovementMethod.applyTo(activity, tvPrivacy, false) { link ->
                tvPrivacy.context?.let { context ->
                    context.startActivity(newIntentForClass(context, WebContainerActivity::class.java, "text" to link))
                }
            }

            // Tapping anywhere in a row flips its checkbox, so the whole row acts as the toggle
            // target.
            dialogView.findViewById<View>(R.id.llTerms).setOnClickListener { toggleTerms(cbTerms, it) }
            dialogView.findViewById<View>(R.id.llPrivacy).setOnClickListener { togglePrivacy(cbPrivacy, it) }

            // If either box is unticked, Continue only tells that the terms must be accepted
            // (TermsDialogBuilder) and the user stays on the landing screen.
            AppCompatAlertBuilder(activity).apply {
                setTitleResource(R.string.continue_as_guest)
                setCustomView(dialogView)
            }.also(TermsDialogBuilder(cbTerms, cbPrivacy, activity)).showDialog()
        } else {
            // When not in cautious mode, no consent dialog appears and the activity enters at
            // once.
            activity.enter(true)
        }
    }

    /**
     * Inverts the box's current state. The clicked view is not read.
     */
    private fun toggleTerms(cbTerms: CompoundButton, view: View) {
        cbTerms.isChecked = !cbTerms.isChecked
    }

    private fun togglePrivacy(cbPrivacy: CompoundButton, view: View) {
        cbPrivacy.isChecked = !cbPrivacy.isChecked
    }

}
