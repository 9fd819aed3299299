package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.utilities.RedirectTarget

fun redirectShare(
    context: Context,
    paths: List<String>,
    onDownload: OnDownload
) {
    // The media type and the PNG flag both come from the download's format, so they cannot disagree.
    RedirectTarget.ADD_TO_VIDEO.redirect(
        context,
        RedirectTarget.Media(
            paths,
            onDownload.format.mimeType,
            true,
            isPng = onDownload.format == Format.PNG
        )
    )
}
