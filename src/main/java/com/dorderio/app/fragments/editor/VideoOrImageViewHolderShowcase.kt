/*
 * Shows the long-press-and-drag reorder hint aimed at the given view, passing the video-order
 * showcase preference key and letting a tap on the outer circle dismiss it.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import com.dorderio.core.util.createTargetFromResource
import com.dorderio.core.util.showForFragment
import com.dorderio.pdf.R

internal class VideoOrImageViewHolderShowcase(private val parts: VideoParts) : (View) -> Unit {
    override fun invoke(view: View) {
        parts.showForFragment(view.createTargetFromResource(R.string.long_press_and_drag_a_segment_to_change_the_order), R.string.prefsShowcaseVideoOrder, dismissOnOuterCircleClick = true)
    }

}
