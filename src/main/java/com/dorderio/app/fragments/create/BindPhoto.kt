/*
 * Binds one photo into a picker row. It sizes the image view first, then loads the picture: SVG
 * files go through LoadSvg and then SetSvgImage off the main thread, and other files go through
 * the picker's image loader. Async results are applied only if the holder still shows this
 * position.
 */
package com.dorderio.app.fragments.create

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.dorderio.app.model.Photo
import com.dorderio.app.utilities.measureHeight
import com.dorderio.core.base.dp
import com.dorderio.core.base.applyCornerRadius
import com.dorderio.core.util.runAsync
import java.io.File
import java.net.URL

internal class BindPhoto(
        val holder: PhotoPicker.ViewHolder,
        val item: Photo,
        val position: Int
) : (RecyclerView) -> Unit {
    override fun invoke(v: RecyclerView) {
        // A known size reserves the final height before loading; a width or height of 0 falls back
        // to wrap content.
        holder.ivImage.layoutParams.height =
                if (item.size.width  > 0 &&
                        item.size.height > 0
                ) holder.picker.measureHeight(item.size, additionalInset = 4.dp).height.toInt()
                else ViewGroup.LayoutParams.WRAP_CONTENT
        v.requestLayout()

        if (item.confirmedExtension == "svg") {
            holder.progressBar.visibility = View.VISIBLE
            runAsync(holder.picker, LoadSvg(this))
        } else {
            holder.ivImage.setLayerType(View.LAYER_TYPE_HARDWARE, null)

            // Remote photos use the thumbnail; a local path such as /sdcard/a.png becomes
            // file:/sdcard/a.png, and strings already starting with file: are kept as they are.
            holder.picker.loadImage(
                (if (item.isRemote) item.thumbUrl else if (item.fileUrl.startsWith("file:")) URL(item.fileUrl) else File(item.fileUrl).toURI().toURL()).toString(),
                holder.ivImage,
                holder.progressBar,
                {
                    it.applyCornerRadius(holder.picker, 4.dp)
                },
                { success ->
                    if (success) {
                        // A recycled holder may now show another item, so only a matching position
                        // resets its height.
                        if (position == holder.adapterPosition) {
                            holder.ivImage.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            holder.ivImage.requestLayout()
                        }

                        // The decoded size is stored so the next bind can reserve the right
                        // height. (The model's Size holds floats.)
                        item.size.width = holder.ivImage.drawable.intrinsicWidth.toFloat()
                        item.size.height = holder.ivImage.drawable.intrinsicHeight.toFloat()
                    }
                }
            )
        }
    }
}
