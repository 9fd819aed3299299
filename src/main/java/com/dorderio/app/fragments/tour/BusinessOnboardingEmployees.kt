/*
 * Offers every BusinessEmployees value as a single-pick option list. Each change of selectedIds
 * redraws the rows and tells the onboarding whether Next may be tapped. Next saves the first
 * picked option to the user's profile while progress shows. On failure the progress is hidden
 * again and the step stays open for another try.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.model.BusinessEmployees
import com.dorderio.app.utilities.updateUserProfile
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.RecyclerScreenFragment
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The business onboarding's company-size step: the user picks how many people the company has, which goes to the
 * profile ("company_size"); then [BusinessOnboardingEmployeesSubmit] goes on. "argEnterprise" tells that the user
 * came by the welcome's enterprise link.
 */
class BusinessOnboardingEmployees : OptionSelectionScreen<BusinessEmployees>(), OnboardingStep {

    override val screen = Screen.BUSINESS_ONBOARDING_EMPLOYEES

    override var showDropOutDialog: Boolean = true

    override val hostActivity: ToolbarActivity?
        get() = toolbarActivity

    /**
     * Both parents define isIdle, so the override must name one. This one asks both, and
     * onContinue does nothing while either is busy.
     */
    override val isIdle: Boolean
        get() = super<OptionSelectionScreen>.isIdle && super<OnboardingStep>.isIdle

    val enterprise: Boolean get() = arguments?.getBoolean("argEnterprise") == true

    /**
     * A view visibility kept in the step's state: VISIBLE while the profile update runs.
     */
    var progressVisibility: Int
        get() = state
        set(value) {
            state = value
        }

    override fun getCache(): List<BusinessEmployees> = BusinessEmployees.values().toList()

    override fun createViewHolder(v: View, viewType: Int): RecyclerScreenFragment<BusinessEmployees>.ItemViewHolder = SelectionViewHolder(v)

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // Runs for the view's lifetime: an empty selection disables Next and any pick enables it.
        selectedIds
            .onEach {
                reloadItems()
                onSelectionChanged(it.isNotEmpty())
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onContinue() {
        if (!isIdle) return
        // firstSelectedId is used as an index into items, so having no pick, or an index past the
        // list, ends here without a request.
        val selection = items.getOrNull(firstSelectedId() ?: return) ?: return

        progressVisibility = View.VISIBLE
        hostActivity?.updateUserProfile(
            "company_size" to selection.value,
            onError = {
                progressVisibility = View.GONE
                true
            },
            onSuccess = BusinessOnboardingEmployeesSubmit(selection, this)
        )
    }
}
