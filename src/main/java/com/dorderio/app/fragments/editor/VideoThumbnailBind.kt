/*
 * Loads a video thumbnail into the holder's thumbnail view, with the holder receiving the load
 * callback. Items with known positive dimensions are resized to those dimensions; the rest are
 * fitted. Both paths round the corners by 4 dp.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.Media
import com.dorderio.app.utilities.resizeThumbnail
import com.dorderio.core.base.dp
import com.dorderio.core.util.fitThumbnail

private class VideoThumbnailBind(
    private val holder: DeviceVideoPicker.VideoViewHolder,
    private val picker: DeviceVideoPicker,
    private val item: Media
) : () -> Unit {
    override fun invoke() {
        // Items the picker marks as not loadable get an empty path, so fileUrl is only unwrapped
        // for loadable items.
        holder.loadVideoThumbnail(
            (if (picker.isNotLoadable(item)) "" else item.fileUrl!!),
            holder.thumbnailView(),
            callback = holder,
            modify = { requestCreator ->
                if (item.size.width > 0 && item.size.height > 0)
                    requestCreator.resizeThumbnail(item.size, this, cornerRadius = dp(4))
                else
                    requestCreator.fitThumbnail(this, cornerRadius = dp(4))
            }
        )
    }
}
