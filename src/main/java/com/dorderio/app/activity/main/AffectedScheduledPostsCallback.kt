package com.dorderio.app.activity.main

import com.dorderio.app.model.Cache
import com.dorderio.app.model.ScheduledPost
import com.dorderio.core.util.toJson

import java.util.Date

internal class AffectedScheduledPostsCallback(private val activity: DesignEditorActivity) : (Set<ScheduledPost>?) -> Unit {
    override fun invoke(affectedPosts: Set<ScheduledPost>?) {
        (if (activity.project != null) {
            val now = Date()

            (affectedPosts?.toList() ?: Cache.scheduledPosts?.filter { post ->
                post.projectId == activity.projectId && !post.isPosted
                        && post.dates.any { it.after(now) }
            })?.mapNotNull { post ->
                if (post.pageId in activity.modifiedPageIds && post.pageLastModified < (activity.project!!.pages.firstOrNull { it.id == post.pageId } ?.lastModified ?: 0L))
                    post
                else
                    null
            }
        } else {
            null
        })?.takeIf { it.isNotEmpty() }?.let {
            org.jetbrains.anko.internals.AnkoInternals.c(activity, ProjectScheduleComparisonActivity::class.java, 9105,
                    arrayOf(Pair("argProject", activity.project!!.toJsonString()),
                            Pair("item", toJson(ScheduledPostListType(), it))))
        } ?: activity.proceedAfterScheduleCheck()
    }
}
