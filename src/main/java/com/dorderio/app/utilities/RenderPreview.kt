package com.dorderio.app.utilities

import android.app.Activity
import android.widget.ImageView
import com.dorderio.app.model.Project
import com.dorderio.core.util.picasso
import com.squareup.picasso.RequestCreator

/**
 * Loads the [project]'s first page into [imageView]: a local PDF's page rendered (at
 * [RenderSize.SMALL], as [loadPdfPage] caches it), else the server's thumbnail. [onRequest] adjusts
 * the request first.
 */
fun Activity.renderPreview(project: Project, imageView: ImageView, renderSize: RenderSize = RenderSize.SMALL, onRequest: (RequestCreator, Boolean) -> Unit) {
    if (project.isLocal)
        loadPdfPage(project, 0, imageView, onRequest = onRequest)
    else
        picasso.load(project.thumbnailUrl().ifEmpty { null }).also { onRequest(it, true) }.into(imageView)
}
