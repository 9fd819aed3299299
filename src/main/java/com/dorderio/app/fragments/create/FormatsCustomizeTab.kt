/*
 * Styles one format tab row when run with a Formats config, then passes the row to the supplied
 * callback. Each custom drawable or color list replaces the default only when it is non-null. The
 * icon area shows an icon id, a short name or a person icon, or is collapsed, and the labels are
 * realigned to match. The callback runs last, so it sees the fully styled view.
 */
package com.dorderio.app.fragments.create

import android.content.res.ColorStateList
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorderio.app.model.LayoutFormat
import com.dorderio.core.util.alignParentStart
import com.dorderio.core.util.alignStart
import com.dorderio.core.util.alignTop
import com.dorderio.core.util.setImageResource
import com.dorderio.pdf.R

class FormatsCustomizeTab(
    private val customBackground: StateListDrawable?,
    private val rlBackground: View,
    private val customNameTextColor: ColorStateList?,
    private val tvName: TextView,
    private val tvCampaign: TextView?,
    private val format: LayoutFormat,
    private val customIconBackground: StateListDrawable?,
    private val ivIcon: ImageView,
    private val iconId: Int,
    private val customIconTint: ColorStateList?,
    private val shortName: String?,
    private val tvTitle: TextView,
    private val campaignName: String?,
    private val displayedTitle: String,
    private val callback: (Formats, View) -> Unit,
    private val view: View
) : suspend (Formats) -> Unit {

    override suspend fun invoke(config: Formats) {
        if (customBackground != null)
            rlBackground.background = customBackground

        if (customNameTextColor != null)
            tvName.setTextColor(customNameTextColor)

        tvCampaign?.run {
            config.tabLayout?.tabTextColors?.let { setTextColor(it) }
            text = format.category?.name
        }

        if (customIconBackground != null)
            ivIcon.background = customIconBackground

        // Icon choice in priority order: a nonzero iconId, tinted when a tint is given; else
        // shortName in tvName; else a person icon for personal formats; else no icon.
        if (iconId != 0) {
            setImageResource(ivIcon, iconId)
            customIconTint?.let { ivIcon.imageTintList = it }
        } else {
            if (shortName != null) {
                tvName.text = shortName
            } else if (format.isPersonal) {
                setImageResource(ivIcon, R.drawable.ic_person_24dp)
            } else {
                ivIcon.visibility = View.GONE

                // With the icon gone, the campaign label moves to the start of text1; the as? cast
                // skips this when there is no campaign label or its params are not RelativeLayout
                // params.
                tvCampaign?.layoutParams.let { it as? RelativeLayout.LayoutParams }?.run {
                    removeRule(RelativeLayout.END_OF)
                    removeRule(RelativeLayout.RIGHT_OF)
                    alignStart(android.R.id.text1)
                }

                (tvTitle.layoutParams as RelativeLayout.LayoutParams).run {
                    // The title drops its placement beside the icon and pins to the parent start
                    // only when there is no campaign label; marginStart copies marginEnd.
                    removeRule(RelativeLayout.END_OF)
                    removeRule(RelativeLayout.RIGHT_OF)

                    if (tvCampaign == null)
                        alignParentStart()

                    marginStart = marginEnd
                }
            }
        }

        if (tvCampaign != null) {
            // The campaign label is redundant when it is null, equals the title or contains it.
            // For example, "Spring Sale EU" with the title "Spring Sale" hides the label and lifts
            // the title to the top with no margin.
            if (campaignName == displayedTitle || campaignName == null || campaignName.contains(displayedTitle)) {
                (tvTitle.layoutParams as RelativeLayout.LayoutParams).apply {
                    alignTop()
                    topMargin = 0
                }

                tvCampaign.visibility = View.GONE
            }
        }

        tvTitle.text = displayedTitle

        callback.invoke(config, view)
    }

}
