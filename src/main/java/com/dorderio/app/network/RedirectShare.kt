package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.core.util.mediaTypeOf

fun redirectShare(
    context: Context,
    paths: List<String>,
    onDownload: OnDownload
) {
    // The media type and the PNG flag both come from the share format, so they cannot disagree.
    RedirectTarget.ADD_TO_VIDEO.redirect(
        context,
        RedirectTarget.Media(
            paths.h5(),
            mediaTypeOf(onDownload.formatForShare),
            true,
            isPng = onDownload.formatForShare == Format.PNG
        )
    )
}
