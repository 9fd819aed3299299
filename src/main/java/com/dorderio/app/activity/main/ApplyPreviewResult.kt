/*
 * Handles the outcome of a preview request for one page. On success, Picasso loads the page image
 * into the preview view and keeps the current drawable as the placeholder. On failure, it requests
 * another preview unless the ping failed.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ProjectPage
import com.dorderio.app.model.Size
import com.dorderio.core.util.load
import com.dorderio.core.util.resize
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy

private class ApplyPreviewResult(private val page: ProjectPage, private val scaledDesignSize : Size, private val pingFailed: Boolean, private val index: Int) : (SchedulePostActivity, Boolean) -> Unit {
    override fun invoke(activity: SchedulePostActivity, success: Boolean) {
        if (success)
            load(page.getUrlForSize("/877/")).apply {
                // With NO_STORE set on both policies, Picasso neither writes this image to its
                // disk cache nor keeps it in memory.
                if (activity.project.skipPreviewCache) {
                    networkPolicy(NetworkPolicy.NO_STORE)
                    memoryPolicy(MemoryPolicy.NO_STORE)
                }
            }.placeholder(activity.previewView.drawable.mutate()).resize(
                // Fall back to a default size while the design size is unknown
                if (scaledDesignSize.width > 0f) scaledDesignSize.width else 300f,
                if (scaledDesignSize.height > 0f) scaledDesignSize.height else 150f
            ).into(activity.previewView)
        else if (!pingFailed)
            // Each retry passes the index plus one, so a failure at index 0 requests index 1.
            activity.project.requestPreview(activity, index + 1, page, "/344/")
    }
}
