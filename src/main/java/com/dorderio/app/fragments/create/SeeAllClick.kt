/*
 * Handles a see-all tap on a template section. It logs an analytics event and pushes a new screen
 * onto the toolbar activity's back stack. Sections with a layout format open the templates screen
 * for that format. Other sections open the formats screen for the section's campaign id.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.Screen
import com.dorderio.app.model.HomeSectionType
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.util.analyticsName
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.withArgs
import com.pspdfkit.R

internal class SeeAllClick(val overview: TemplatesOverview, val holder: TemplatesOverview.TemplateSectionViewHolder) : (Int) -> Unit {
    override fun invoke(pos: Int) {
        val section = overview.sections[pos]
        val campaignIdString = section.campaignIdString

        // Without a campaign id the tap does nothing, and no analytics are sent.
        if (campaignIdString != null) {
            // The section comes from the overview by position, but its title and layout format
            // come from the holder's bound templateSection.
            holder.templateSection?.let { templateSection ->
                Analytics.track("See all click", mapOf(
                    "item" to HomeSectionType.TEMPLATES.analyticsName,
                    "section" to templateSection.title
                ))

                val a = overview.toolbarActivity
                if (a != null) {
                    val f = templateSection.layoutFormat?.let {
                        Screen.TEMPLATES.create().withArgs(
                                "argLayoutFormat" to it.toJson(),
                                "argShowTitle" to true
                        )
                    } ?: Screen.FORMATS.create().withArgs(
                            "item" to section.campaignIdString,
                            "argShowTitle" to true
                    )

                    // The open transition is used only when the overview has a parent screen;
                    // withOverviewArgs runs with the overview as its receiver.
                    a.showFragment(with(overview) { f.withOverviewArgs() }, R.id.container,
                        if (overview.parentScreen() != null) Transition.OPEN else null, addToBackStack = true)
                }

            }
        }
    }
}
