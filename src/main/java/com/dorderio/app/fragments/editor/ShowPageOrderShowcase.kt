/*
 * Shows a showcase hint on the anchor view telling the user to long-press and drag a design to
 * change the page order.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import com.dorderio.core.util.createTargetFromResource
import com.dorderio.core.util.showForFragment
import com.dorderio.pdf.R

fun PageOrder.showPageOrderShowcase(anchor: View) {
    // Tapping the outer circle dismisses the hint.
    showForFragment(
        anchor.createTargetFromResource(R.string.long_press_and_drag_a_design_to_change_the_page_order),
        R.string.prefsShowcasePageOrder, dismissOnOuterCircleClick = true
    )
}
