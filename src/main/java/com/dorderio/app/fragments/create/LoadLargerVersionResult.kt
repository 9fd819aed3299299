/*
 * Forwards every argument, in the same order, to LoadLargerVersion.loadImageIntoView and returns
 * its result, giving that companion function an internal top-level entry point.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.Size
import com.dorderio.app.fragments.create.LoadLargerVersion.Companion.loadImageIntoView

internal fun onLargerVersionLoaded(
    scaledSize: Size?,
    viewer: ImageViewer,
    url: String,
    success: Boolean,
    onLoad: (ImageViewer, Boolean) -> Unit,
    item: MediaItem?,
    screenSize: Size,
    thumbSize: Size?
) = loadImageIntoView(
    scaledSize,
    viewer,
    url,
    success,
    onLoad,
    item,
    screenSize,
    thumbSize
)
