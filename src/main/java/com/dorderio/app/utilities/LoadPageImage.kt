/*
 * Renders one project page to a cache file on a background dispatcher, then loads that file with
 * Picasso into an image view. A progress view is used when one is given. Weak references let the
 * views be collected while rendering runs. Nothing is shown if either view is gone or the
 * relevance check returns false.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.dorderio.app.model.Project
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.intoWithProgress
import com.dorderio.core.util.picassoRequest
import com.dorderio.core.util.withDispatcher
import com.squareup.picasso.RequestCreator
import java.io.File
import java.lang.ref.WeakReference

suspend fun loadPageImage(
    stillRelevant: (() -> Boolean)?,
    progressRef: WeakReference<View>?,
    cache: File,
    targetRef: WeakReference<ImageView>,
    project: Project,
    inViewer: Boolean,
    context: Context,
    size: RenderSize,
    page: Int,
    modification: ((RequestCreator, Boolean) -> Unit)?
) {
    // Render off the main thread, then show the cached result if it is still wanted
    withDispatcher(backgroundDispatcher()) {
        cachePdfPage(project, inViewer, context, stillRelevant, cache, size, page)
    }

    // A null check counts as still wanted. The check is made again here because its answer may
    // change while rendering runs.
    if (stillRelevant == null || stillRelevant())
        if (progressRef != null)
            progressRef.get()?.let { progress ->
                (picassoRequest(cache) as RequestCreator).also { modification?.invoke(it, true) }
                    .intoWithProgress(targetRef.get() ?: return, progress)
            }
        else
            (picassoRequest(cache) as RequestCreator).also { modification?.invoke(it, true) }
                .into(targetRef.get() ?: return)
}
