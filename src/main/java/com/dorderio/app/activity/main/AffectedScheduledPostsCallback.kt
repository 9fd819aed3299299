/*
 * Checks whether scheduled posts of the open project point at pages changed since they were
 * scheduled. If any do, it opens the schedule comparison screen for them; if none do, it calls
 * proceedAfterScheduleCheck.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Cache
import com.dorderio.app.model.PostItem
import com.dorderio.core.util.toJsonString

import java.util.Date

internal class AffectedScheduledPostsCallback(private val activity: DesignEditorActivity) : (Set<PostItem>?) -> Unit {
    override fun invoke(affectedPosts: Set<PostItem>?) {
        (if (activity.project != null) {
            // When no set is passed in, the candidates are cached posts of this project that are
            // not yet posted and have at least one date after now.
            val now = Date()

            (affectedPosts?.toList() ?: Cache.scheduledPosts?.filter { post ->
                post.projectId == activity.projectId && !post.isPosted
                        && post.dates.any { it.after(now) }
            })?.mapNotNull { post ->
                if (post.pageId in activity.modifiedPageIds && post.pageLastModified < (activity.project!!.pages.firstOrNull { it.id == post.pageId } ?.modified ?: 0L))
                    post
                else
                    null
            }
        } else {
            null
        })?.takeIf { it.isNotEmpty() }?.let {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivityForResult(activity, ProjectScheduleComparisonActivity::class.java, 9105,
                    arrayOf(Pair("argProject", activity.project!!.toJsonString()),
                            Pair("item", toJsonString(PostListTypeToken(), it))))
        } ?: activity.proceedAfterScheduleCheck()
    }
}
