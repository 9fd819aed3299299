/*
 * Starts loading a part's thumbnail into the holder's crop view, all paths sharing one request
 * configurer. With no existing file it loads a placeholder drawable, tinted once loaded if the
 * holder still shows this position. Otherwise it loads a video frame when the part has a cover,
 * else the file itself. Afterwards it may schedule a delayed reorder-showcase check.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoPart
import com.dorderio.core.base.runOnUiDelayed
import com.dorderio.pdf.R
import kotlinx.coroutines.CoroutineScope
import java.io.File

internal class VideoOrImageViewHolderBindLoad(private val existingFile: File?, private val item: VideoPart, private val holder: VideoParts.VideoOrImageViewHolder, private val parts: VideoParts, private val scope: CoroutineScope, private val position: Int) : () -> Unit {
    override fun invoke() {
        val configureRequest = VideoOrImageRequestConfigurer(item)
        if (existingFile == null)
            parts.loadImage(R.drawable.empty_cover, holder.cropView, scope = scope, configureRequest = configureRequest, onImageLoaded = VideoOrImageViewHolderOnImageLoaded(holder, position))
        else {
            if (item.hasCover)
                // When hasCover is true, videoUrl must be non-null, or the !! throws.
                holder.loadVideo(item.videoUrl!!, holder.cropView, previousFrame = item.frameTime, configureRequest = configureRequest)
            else
                holder.loadFile(existingFile, holder.cropView, configureRequest = configureRequest)
        }

        // The delayed check re-verifies the position, since the holder may be rebound in the
        // meantime.
        if (parts.showVideoOrderShowcase && parts.isShowcaseReady())
            runOnUiDelayed(500, VideoOrImageViewHolderShowcaseCheck(parts, position, holder))
    }
}
