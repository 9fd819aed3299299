/*
 * Shows the onboarding welcome step as a selectable list of user types that have an onboarding
 * type, with one footer row for enterprise teams. onCreate chooses a preselection from the stored
 * user details or from the company customization, and onCreateView reloads the rows whenever the
 * selection changes. The Continue action and the enterprise footer both call submit. submit saves
 * the chosen type and the seen pages to the user profile, then either finishes the activity for
 * personal use or opens the business employees screen.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.logEvent
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Incentive
import com.dorderio.app.model.IncentiveTracker
import com.dorderio.app.model.OnboardingType
import com.dorderio.app.model.UserType
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.jsonObject
import com.dorderio.app.utilities.openUpgrade
import com.dorderio.app.utilities.updateUserProfile
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.ctx
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.dpToPxF
import com.dorderio.core.base.formatString
import com.dorderio.core.base.linkColor
import com.dorderio.core.base.prefs
import com.dorderio.core.base.stringSet
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.fromHtml
import com.dorderio.core.util.setTextResource
import com.dorderio.core.util.toEnumNameOrNull
import com.dorderio.core.util.toKey
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.LazyThreadSafetyMode
import org.json.JSONArray

class OnboardingWelcome : OptionSelectionScreen<UserType>(), OnboardingStep {

    override val screen = Screen.ONBOARDING_WELCOME

    /**
     * Uses the OnboardingStep implementation of reason, evaluated once on first access, so the
     * Welcome event and the profile analytics report the same value.
     */
    override val reason by lazy { super<OnboardingStep>.reason }
    override var showDropOutDialog: Boolean = true
    override val emptySelectionAllowed: Boolean = true

    override val hostActivity: ToolbarActivity?
        get() = toolbarActivity

    /**
     * Idle only when both supertypes report idle; submit returns early otherwise, so taps during a
     * pending request are ignored.
     */
    override val isIdle: Boolean
        get() = super<OptionSelectionScreen>.isIdle && super<OnboardingStep>.isIdle

    /**
     * Footer row with no per-item binding; its button calls submit(true), which forces the
     * business selection before saving.
     */
    inner class EnterpriseViewHolder(view: View) : ItemViewHolder(view, false) {
        init {
            itemView.findViewById<TextView>(R.id.bEnterprise).run {
                text = formatString(
                    R.string.enterprise_team_q_see_our_solution_etc,
                    linkColor(this@OnboardingWelcome.ctx)
                ).fromHtml()

                setOnClickListener {
                    submit(true)
                }
            }
        }

        override fun bind(
            position: Int,
            item: UserType
        ) = Unit
    }

    inner class UserTypeViewHolder(view: View) : SelectionViewHolder(view) {
        private val tvDetail by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvDetail) }

        override fun bind(
            position: Int,
            item: UserType
        ) {
            super.bind(position, item)

            item.onboardingType?.let {
                tvDetail.setTextResource(it.detailId)
            }
        }
    }

    /**
     * Acts as a filter: only UserType values with a non-null onboardingType are listed, in
     * declaration order, so every listed row gets a detail text in bind.
     */
    override fun getCache(): List<UserType> =
        UserType.values().toList().mapNotNull { item ->
            item.takeIf { it.onboardingType != null }
        }

    override fun getItemId(position: Int, item: UserType) = null

    override val footerViewCount = 1

    /**
     * View type -1 selects the enterprise layout and holder; every other view type uses the option
     * row.
     */
    override fun getItemLayoutId(viewType: Int): Int =
        if (viewType == -1) R.layout.item_user_type_enterprise else R.layout.item_user_type_option

    override fun createViewHolder(v: View, viewType: Int): RecyclerScreenFragment<UserType>.ItemViewHolder =
        if (viewType == -1) EnterpriseViewHolder(v) else UserTypeViewHolder(v)

    /**
     * Set from savedInstanceState in onCreate so the Welcome event fires on the first resume of a
     * fresh screen only, not after recreation.
     */
    private var trackOpen = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Stored "dorderio_general_use" value wins: it is mapped to its UserType and then to that
        // type's onboarding ordinal. If that yields null, company customization decides; if
        // neither applies, no row is preselected.
        if (preselectedPosition == null)
            preselectedPosition = Cache.userDetails()?.let { map ->
                map["dorderio_general_use"]?.firstOrNull()
                    ?.let { stringValue ->
                        stringValue.toEnumNameOrNull()?.let { UserType.valueOf(it).onboardingType?.ordinal }
                    }
            } ?: Dorderio.company?.let { data ->
                data.optJSONObject("company_customization")?.let { companyCustomization ->
                    companyCustomization.takeIf { it.has("preselect_business") }?.let {
                        // The key is checked with has first, so a missing key leaves the
                        // preselection null instead of falling back to the true default.
                        if (it.optBoolean("preselect_business", true))
                            OnboardingType.BUSINESS.ordinal
                        else
                            OnboardingType.PERSONAL.ordinal
                    }
                }
            }

        trackOpen = savedInstanceState == null
    }

    override fun onResume() {
        super.onResume()

        if (trackOpen) {
            trackOpen = false
            Analytics.track("Welcome", mapOf("reason" to reason))
        }
    }

    override fun onContinue() {
        submit(false)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        recyclerView.setPaddingRelative(16.dpToPx, 4f.dpToPxF.toInt(), 16f.dpToPxF.toInt(), 4f.dpToPxF.toInt())

        // Every selection emission reloads the rows. The size comparison then forwards only
        // emissions whose size differs from the last forwarded one: going from one selected id to
        // a different single id reloads but does not call onSelectionChanged again.
        selectedIds
            .onEach {
                reloadItems()
            }
            // Only selection count changes are passed on
            .distinctUntilChanged { old, new -> old.size == new.size }
            .onEach {
                onSelectionChanged(it.isNotEmpty())
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun submit(enterprise: Boolean) {
        if (!isIdle) return
        logEvent("cmdReactedToOnboardingWelcome")

        if (enterprise)
            selectPosition(OnboardingType.BUSINESS.ordinal)

        // Returns silently when no listed type matches the first selected id.
        val type = items.firstOrNull { it.ordinal == firstSelectedId() } ?: return

        state = 0

        // For business users onSkipSetup runs before the profile request is sent.
        if (type == UserType.BUSINESS) {
            onSkipSetup()
        }

        // Copies the stored set and adds the page; being a set, repeated submits do not duplicate
        // it in the JSON array sent as extraData.
        val pages = prefs().stringSet("seen_pages").toMutableSet()
        pages += "business_onboarding"

        hostActivity?.updateUserProfile(
            "dorderio_general_use" to type.toKey(),
            extraData = jsonObject().put("seen_pages", JSONArray().apply { pages.forEach { put(it) } }),
            onError = {
                state = 8

                true
            },
            onSuccess = {
                Analytics.track("dorderio_general_use", mapOf("value" to type.toKey(), "reason" to reason))
                IncentiveTracker.track(Incentive.SETUP_START)

                activity?.let { act ->
                    if (!enterprise && type == UserType.PERSONAL) {
                        // Non-premium personal users get the upgrade screen, and the activity is
                        // finished in the same step either way.
                        if (!isPremium())
                            act.openUpgrade("$reason onboarding")

                        act.finish()
                    } else {
                        // Enterprise submits and business selections both land here, with the
                        // enterprise flag passed on as an argument.
                        openFragment(
                            Screen.BUSINESS_ONBOARDING_EMPLOYEES.create()
                                .withArgs("argEnterprise" to enterprise)
                        )
                    }
                }
            }
        )
    }

}
