/*
 * Runs on the UI thread after LoadSvg finishes, putting the SVG drawable into the row and hiding
 * its spinner. A null drawable clears the image.
 */
package com.dorderio.app.fragments.create

import android.view.View
import android.view.ViewGroup
import com.dorderio.core.util.isAlive

internal class SetSvgImage(val load: LoadSvg, val svg: SvgDrawable?) : (PhotoPicker) -> Unit {
    override fun invoke(picker: PhotoPicker) {
        if (picker.isAlive()) {
            val bind = load.bind
            // Skipped when the picker is gone or the holder has been rebound to another position.
            if (bind.position == bind.holder.adapterPosition) {
                val holder = bind.holder
                picker.updateImageView(holder.ivImage)
                ViewUtils.reset(holder.ivImage)
                holder.ivImage.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                holder.ivImage.setImageDrawable(svg?.toDrawable())
                holder.progressBar.visibility = View.GONE
            }
        }
    }
}
