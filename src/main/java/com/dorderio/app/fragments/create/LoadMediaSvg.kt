/*
 * Parses the media item's local SVG file into a drawable. It then passes the result to
 * LoadSvgIntoHolder only if the activity reference is still alive.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.Media
import com.dorderio.app.utilities.toSharpDrawable
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.ifAlive
import com.pixplicity.sharp.Sharp
import java.io.File

private class LoadMediaSvg(
    private val item: Media,
    private val position: Int
) : suspend (ActivityRef<MediaPicker.ViewHolder>) -> Unit {

    override suspend fun invoke(ref: ActivityRef<MediaPicker.ViewHolder>) {
        val sharp: Sharp = Sharp.loadFile(File(item.fileUrl ?: ""))
        val svg = sharp.toSharpDrawable()
        ref.ifAlive(LoadSvgIntoHolder(position, svg))
    }
}
