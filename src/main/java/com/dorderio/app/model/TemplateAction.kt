/*
 * Lists the actions on a template as option items, each giving a title string, an icon and an
 * optional badge string.
 */
package com.dorderio.app.model

import com.dorderio.core.fragment.OptionItem
import com.dorderio.pdf.R

/** What can be done with a template, in the order TemplateOptions offers it. */
enum class TemplateAction(override val titleId: Int, override val iconId: Int?, val badgeRes: Int? = null) : OptionItem {
    EDITOR(R.string.template_action_editor, R.drawable.ic_edit_white_24dp),
    VIEW(R.string.template_action_view, R.drawable.ic_launch_24dp),
    MANAGE(R.string.template_action_manage, R.drawable.ic_project_more),
    /**
     * Only the two automation entries pass a badge, the beta string; the other entries keep
     * badgeRes at its null default.
     */
    AUTOMATION(R.string.template_action_automation, R.drawable.ic_trending_up_24dp, R.string.beta),
    AUTOMATION_ALL(R.string.template_action_automation_all, R.drawable.ic_trending_up_24dp, R.string.beta)
}
