package com.dorderio.app.fragments.tour

import android.view.View
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.model.BusinessEmployees
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.getLocalizedUrl
import com.dorderio.core.util.openUrl

/** Tracks the chosen company size and continues the onboarding depending on it. */
class BusinessOnboardingEmployeesSubmit(
    private val selection: BusinessEmployees,
    private val employees: BusinessOnboardingEmployees
) : () -> Unit {
    override fun invoke() {
        val value = selection.value

        val reason = employees.reason

        Analytics.track("company_size", mapOf(
            "value" to value,
            "reason" to reason
        ))

        employees.progressVisibility = View.GONE

        // Enterprise or more than 100 employees leaves the in-app tour; exactly 100 continues to
        // the intro screen.
        if (employees.enterprise || selection.count > 100)
            // Larger companies get the web page, or the lead dialog when it can't be opened
            (getLocalizedUrl(if (employees.enterprise) "smb%20employees%20enterprise" else "smb%20employees")?.let { url ->
                employees.activity?.let { activity ->
                    activity.openUrl(url)
                    // Yield Unit so the lead dialog opens only when there is no URL or no
                    // activity, whatever openUrl returns.
                    Unit
                }
            } ?: employees.openDialog(DialogScreen.SETUP_LEAD))
        else
            employees.openScreen(Screen.BUSINESS_ONBOARDING_INTRO)

    }
}
