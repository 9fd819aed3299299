/*
 * Completion callback for a font request: a returned font shows a done toast, and no font resets
 * the row. Progress is hidden either way.
 */
package com.dorderio.app.activity

import android.widget.CompoundButton
import com.dorderio.app.model.BrandKitFont
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

internal class FontHandler(
    private val activity: GoogleFontsActivity,
    private val holder: GoogleFontsActivity.ViewHolder,
    private val button: CompoundButton
) : (BrandKitFont?) -> Unit {

    override fun invoke(font: BrandKitFont?) {
        if (font != null) {
            activity.toast(R.string.done)
        } else {
            // A null result marks the holder busy and unchecks the toggle.
            holder.setBusy(true)
            button.isChecked = false
        }

        activity.hideProgress()
    }

}
