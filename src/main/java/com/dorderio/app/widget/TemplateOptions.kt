/*
 * Shows a dialog of template actions, filtered by feature checks and argument flags, and handles a
 * tap by sending a command event or starting an activity, then closing the dialog. The list is
 * built by getActions, and each row's view type decides its layout and view holder. The BADGE_VIEW
 * constant links getItemViewType, getItemLayoutRes and createViewHolder, so only actions with a
 * badge resource use the badge layout and BadgeViewHolder. View type 0 falls back to the
 * superclass layout and holder.
 */
package com.dorderio.app.widget

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorderio.app.activity.DesktopFeaturesActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.TemplateAction
import com.dorderio.app.utilities.canAddTemplates
import com.dorderio.app.utilities.isGlobalAutomationEnabled
import com.dorderio.app.utilities.tint
import com.dorderio.core.base.badgeColor
import com.dorderio.core.base.defaultPreferences
import com.dorderio.core.base.dpToPx
import com.dorderio.core.fragment.OptionsDialogFragment
import com.dorderio.core.util.fragmentId
import com.dorderio.core.util.fragmentLongId
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.verticalPadding
import com.dorderio.pdf.R
import kotlin.LazyThreadSafetyMode

class TemplateOptions : OptionsDialogFragment<TemplateAction>() {
    companion object {
        private const val BADGE_VIEW = 1
    }

    override val name: String
        get() = "Template Options"

    /**
     * Read from the arguments on first access, and null when there are no arguments or the key is
     * absent.
     */
    val campaignId: String? by lazy {
        arguments?.getString("argCampaignId")
    }

    override fun onItemClick(view: View, position: Int) {
        val action = v[position]

        when (action) {
            TemplateAction.AUTOMATION, TemplateAction.AUTOMATION_ALL -> {
                // The preference defaults to false, so until it is set, both automation actions
                // send the intro command instead of starting automation directly.
                if (defaultPreferences().getBoolean("prefsKeyAutoCreateIntroShown", false)) {
                    // The boolean marks the all-templates variant, so AUTOMATION_ALL sends true
                    // and AUTOMATION sends false.
                    Event(
                        "cmdStartTemplateAutomationActivity",
                        campaignId,
                        fragmentId(this),
                        boolean = action == TemplateAction.AUTOMATION_ALL,
                        long = fragmentLongId(this)
                    ).send()
                } else {
                    Event(
                        "cmdShowTemplateAutomationIntro",
                        campaignId,
                        fragmentId(this),
                        boolean = action == TemplateAction.AUTOMATION_ALL,
                        long = fragmentLongId(this)
                    ).send()
                }
            }
            // Both actions send the same command, with true for EDITOR and false for VIEW, and no
            // campaign id.
            TemplateAction.VIEW, TemplateAction.EDITOR ->
                Event(
                    "cmdOpenTemplateEdit",
                    int = fragmentId(this),
                    boolean = action == TemplateAction.EDITOR,
                    long = fragmentLongId(this)
                ).send()
            // When the fragment has no activity, nothing starts, but the dialog is still dismissed
            // below.
            TemplateAction.MANAGE ->
                activity?.newIntentForClass<DesktopFeaturesActivity>("argReason" to "Manage template")?.let {
                    startActivity(it)
                }
        }

        // Runs after every action, once its event is sent or its activity is started.
        dismiss()
    }

    override fun getItemLayoutRes(viewType: Int) =
        if (viewType == BADGE_VIEW) R.layout.item_option_badge
        else super.getItemLayoutRes(viewType)

    override fun createViewHolder(view: View, viewType: Int) =
        if (viewType == BADGE_VIEW) BadgeViewHolder(view)
        else super.createViewHolder(view, viewType)

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        recyclerView.verticalPadding = 8.dpToPx
    }

    /**
     * Every row gets the same inactive colour, whatever its position or action.
     */
    override fun getItemColor(position: Int, item: TemplateAction): Int = R.color.iconInactive

    /**
     * Actions with a non-null badgeRes get type 1, which is BADGE_VIEW, and all others get 0.
     */
    override fun getItemViewType(position: Int): Int =
        if (v[position].badgeRes != null) BADGE_VIEW else 0

    /**
     * The order follows the enum's declaration order. EDITOR and VIEW are always kept. If the
     * arguments are missing, the comparison with true is false, so both automation actions are
     * hidden.
     */
    override fun getActions(): List<TemplateAction> = TemplateAction.values().toList().filter {
        when (it) {
            TemplateAction.EDITOR -> true
            TemplateAction.VIEW -> true
            TemplateAction.MANAGE -> canAddTemplates()
            TemplateAction.AUTOMATION -> isGlobalAutomationEnabled() && arguments?.getBoolean("argAutomatedTemplate") == true
            TemplateAction.AUTOMATION_ALL -> isGlobalAutomationEnabled() && arguments?.getBoolean("argAutomatedCollection") == true
        }
    }

    inner class BadgeViewHolder(v: View) : BaseViewHolder(v) {
        /**
         * Looked up once, on first access, without synchronisation.
         */
        private val tvBadge: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvBadge) }

        init {
            // Tints the badge background when the context provides a badge colour
            tvBadge.context.badgeColor()?.let { textColor ->
                tvBadge.background.tint(textColor, 0, tvBadge.context, true)
            }
        }

        override fun bind(position: Int, item: TemplateAction) {
            super.bind(position, item)
            // The non-null assertion depends on getItemViewType sending only badged actions to
            // this holder, and a null badgeRes would throw here.
            tvBadge.setText(item.badgeRes!!)
        }
    }
}
