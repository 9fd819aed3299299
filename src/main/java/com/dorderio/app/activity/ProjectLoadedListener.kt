/*
 * Handles a project load. A present project is rendered as a small preview into the image view,
 * and each render result goes to a new PreviewImageLoadedListener built from the same sizes. A
 * null project hides the view and shows the activity's empty state instead.
 */
package com.dorderio.app.activity

import android.view.View
import android.widget.ImageView
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.renderPreview
import kotlin.jvm.internal.Ref

class ProjectLoadedListener(
    private val activity: AvailableCreditActivity,
    private val imageView: ImageView,
    private val width: Int,
    private val imageWidth: Ref.IntRef,
    private val imageHeight: Ref.IntRef,
    private val height: Int
) {
    fun onProjectLoaded(project: Project?) {
        if (project != null) {
            activity.renderPreview(project, imageView = imageView, renderSize = RenderSize.SMALL) { creator, success ->
                PreviewImageLoadedListener(activity, imageView, width, imageWidth, imageHeight, height)
                    .onPreviewImageLoaded(creator, success)
            }
        } else {
            // Both visibility changes are needed so the empty state replaces the preview area.
            imageView.visibility = View.GONE
            activity.emptyStateView.visibility = View.VISIBLE
        }
    }
}
