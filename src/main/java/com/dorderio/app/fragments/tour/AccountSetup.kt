package com.dorderio.app.fragments.tour

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.model.Event
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.pdf.R

/**
 * A step of the account set-up ([AccountSetupActivity]): an onboarding step that is done ([onSetupCompleted]) when
 * the screen, fragment or dialog it opened comes back with a result, shows its progress while its work runs, and
 * asks before the user drops out of the set-up ([showDropOutDialog]).
 */
interface AccountSetup : OnboardingStep {
    /** The step's work is done. */
    fun onSetupCompleted()

    /** A screen the step opened came back; with [result] the step is done. */
    fun onScreenShown(screen: Screen, result: Boolean) {
        if (result) onSetupCompleted()
    }

    /** A fragment the step opened came back; with [result] the step is done. */
    fun onFragmentShown(fragment: ScreenFragment, result: Boolean) {
        if (result) onSetupCompleted()
    }

    /** A dialog the step opened closed; with [result] the step is done. */
    fun onDialogResult(screen: DialogScreen, result: Boolean) {
        if (result) onSetupCompleted()
    }

    fun setProgressVisible(visible: Boolean) {
        state = if (visible) View.VISIBLE else View.GONE
    }

    /** The step's work failed and the user tries again: the step goes on as if Next were tapped. */
    fun onSetupRetry() {
        setProgressVisible(false)
        onContinue()
    }

    /** The user leaves the step: the set-up closes, after asking while [showDropOutDialog]. */
    fun onDismiss() {
        val host = hostActivity ?: return
        val leave = {
            host.setResult(Activity.RESULT_CANCELED)
            host.finish()
        }
        if (!showDropOutDialog) return leave()

        AlertDialog.Builder(host)
            .setMessage(R.string.setup_drop_out)
            .setPositiveButton(android.R.string.ok) { _, _ -> leave() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** A step handles no bus command unless it says so. */
    fun onEventMainThread(event: Event) = Unit

    /** Next may be tapped: a step that asks for nothing is always valid. */
    fun isStepValid(): Boolean = true

    /** "Step n of m" for the [index] of a step among the set-up's steps. */
    fun getStepTitle(index: Int): String? =
        hostActivity?.getString(R.string.step_d1_of_d2, index + 1, AccountSetupActivity.steps.size)

    /** A line under the title; a step has none unless it says so. */
    fun getSubtitle(): String? = null
}
