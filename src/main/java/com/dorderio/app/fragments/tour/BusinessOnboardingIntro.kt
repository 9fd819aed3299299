/*
 * Shows a fixed introduction with nothing to choose, so the step is ready at once. Next only opens
 * the industry screen.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.pdf.R

/** The business onboarding's introduction, after the company size: Next goes on to the industry step. */
class BusinessOnboardingIntro : ScreenFragment(), OnboardingStep {

    override val screen = Screen.BUSINESS_ONBOARDING_INTRO

    override val layoutId: Int get() = R.layout.fragment_business_onboarding_intro

    override var showDropOutDialog: Boolean = true

    override val hostActivity: ToolbarActivity?
        get() = toolbarActivity

    override fun onCreateView(savedInstanceState: Bundle?) {
        // With nothing to pick, Next is enabled as soon as the view is made.
        onSelectionChanged(true)
    }

    override fun onContinue() = openScreen(Screen.BUSINESS_ONBOARDING_INDUSTRY)
}
