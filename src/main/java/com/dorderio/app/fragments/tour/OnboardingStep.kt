package com.dorderio.app.fragments.tour

import android.view.View
import androidx.fragment.app.Fragment
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R

/**
 * A step of the onboarding: a screen (a fragment) with a Next button (bNext) that [onContinue]s once something
 * is chosen, and a progress (progress) shown while the step's work runs ([state]). The steps open one another in
 * their [hostActivity], each handed on why the onboarding runs ("argReason").
 */
interface OnboardingStep {
    val hostActivity: ToolbarActivity?

    /** Leaving the step asks the user first. */
    var showDropOutDialog: Boolean

    private val step: Fragment get() = this as Fragment

    /** Why the onboarding runs, for tracking: the step's "argReason", else its host's. */
    val reason: String
        get() = step.arguments?.getString("argReason") ?: hostActivity?.intent?.getStringExtra("argReason") ?: "Onboarding"

    /** The visibility of the step's progress: View.VISIBLE while its work runs. */
    var state: Int
        get() = step.view?.findViewById<View>(R.id.progress)?.visibility ?: View.GONE
        set(value) {
            step.view?.findViewById<View>(R.id.progress)?.visibility = value
        }

    val isIdle: Boolean get() = state != View.VISIBLE

    /** Next was tapped. */
    fun onContinue()

    /** Next can be tapped only with something chosen. */
    fun onSelectionChanged(selected: Boolean) {
        step.view?.findViewById<View>(R.id.bNext)?.run {
            isEnabled = selected
            setOnClickListener { onContinue() }
        }
    }

    /** The user leaves the account set-up's steps for the business onboarding: leaving asks nothing more. */
    fun onSkipSetup() {
        showDropOutDialog = false
    }

    fun openFragment(fragment: ScreenFragment) {
        hostActivity?.showFragment(fragment.withArgs("argReason" to reason))
    }

    fun openScreen(screen: Screen) = openFragment(screen.create())

    fun openDialog(screen: DialogScreen) {
        hostActivity?.showDialogScreen(screen)
    }
}
