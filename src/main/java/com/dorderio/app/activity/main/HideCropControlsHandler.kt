/*
 * Given a laid-out RelativeLayout, sets the editor action title's start padding to that layout's
 * width and its end padding to zero, keeping top and bottom padding.
 */
package com.dorderio.app.activity.main

import android.widget.RelativeLayout
import com.dorderio.app.R
import com.dorderio.core.view.TextView

internal class HideCropControlsHandler(private val activity: DesignEditorActivity) : (RelativeLayout) -> Unit {
    override fun invoke(v: RelativeLayout) {
        (activity.findCachedViewById(R.id.tvEditorActionTitle) as TextView).run {
            setPaddingRelative(v.width, paddingTop, 0, paddingBottom)
        }
    }
}
