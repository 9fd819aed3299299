package com.dorderio.app.activity.main

import android.app.Activity
import android.os.Bundle
import android.util.Size
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.dorderio.app.Dorderio
import com.dorderio.app.model.PostItem
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.utilities.ScheduledPostParser
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.squareup.picasso.RequestCreator
import org.json.JSONArray
import org.json.JSONObject

/**
 * After the pages of a design ("argProject", the design as JSON) changed, shows each of its scheduled posts ("item",
 * the posts as the server lists them): the post's image beside its page as it is now. A tap on a row chooses the new
 * version for that post (its row then shows the page only) or takes it back; the button sets the chosen posts' image
 * to their page again (schedulepost/editpost) and finishes with RESULT_OK (see [handleRegenerationResult]).
 */
class ProjectScheduleComparisonActivity : RecyclerActivity<PostItem>() {
    override val layoutId: Int get() = R.layout.activity_schedule_comparison
    override val doInitialRefreshFromNetwork: Boolean get() = false

    lateinit var project: Project

    /** Posts whose page thumbnail was refreshed once already, and posts whose refresh failed. */
    val failedKeys = mutableSetOf<String>()
    val errorKeys = mutableSetOf<String>()

    /** For each row, whether its post takes the page's new version. */
    val useNewVersion = mutableListOf<Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        project = intent.getStringExtra("argProject")?.let(Project::fromJson) ?: Project()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        findViewById<Button>(R.id.bRegenerate).setOnClickListener { regenerate() }
    }

    override fun getInitialItems(): List<PostItem> {
        val ja = intent.getStringExtra("item")?.let { JSONArray(it) } ?: JSONArray()
        val parser = ScheduledPostParser(this, emptyList())
        return (0 until ja.length()).mapNotNull { parser(ja.getJSONObject(it)) }
            .also { posts -> useNewVersion.clear(); posts.forEach { _ -> useNewVersion += false } }
    }

    override fun getItemLayoutRes(viewType: Int): Int = R.layout.item_schedule_comparison

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<PostItem> = ViewHolder(v)

    /** The page a post shows: the one whose image it was scheduled with, else the first. */
    fun pageIndexOf(item: PostItem): Int =
        project.pages.indexOfFirst { it.getUrlForSize("/877/") == item.imageUrl() }.coerceAtLeast(0)

    override fun onItemClick(v: View, position: Int) = ViewHolderToggle(this)(position)

    fun refreshItem(position: Int) {
        notifyItemChanged(position)
    }

    /** The button works once a post takes the new version. */
    fun onVersionToggled() {
        findViewById<Button>(R.id.bRegenerate).isEnabled = true in useNewVersion
    }

    /** Points each chosen post at its page's image as it is now, then hands the answer to [handleRegenerationResult]. */
    fun regenerate() {
        val posts = items.filterIndexed { i, _ -> useNewVersion.getOrElse(i) { false } }
        if (posts.isEmpty()) return
        findViewById<Button>(R.id.bRegenerate).isEnabled = false
        recyclerUiScope.launchSafely {
            var response: com.dorderio.app.network.ApiResponse<JSONObject>? = null
            for ((pageIndex, group) in posts.groupBy(::pageIndexOf)) {
                val page = project.pages.getOrNull(pageIndex) ?: continue
                val body = JSONObject().put("post_ids", JSONArray(group.flatMap { it.postIds.values }))
                    .put("edit_data", JSONObject().put("post_image", page.getUrlForSize("/877/")))
                response = Dorderio.repository.execute<JSONObject>("schedulepost/editpost", body.toRequestBody())
                if (response.status != 200) break
            }
            response?.let { handleRegenerationResult(it, posts) } ?: toast(R.string.something_went_wrong)
            onVersionToggled()
        }
    }

    inner class ViewHolder(v: View) : RecyclerViewHolder<PostItem>(this@ProjectScheduleComparisonActivity, v) {
        val image: ImageView = v.findViewById(R.id.image)
        val previousImage: ImageView = v.findViewById(R.id.previousImage)

        fun recycler(): Recycler<PostItem>? = recycler

        fun currentPosition(): Int = itemPosition

        /** Loads [url] into [target], set up by [onLoad]; [onLoadFinished] hears how it went, on [onThumbHolder]. */
        fun loadImage(url: String?, target: ImageView, onThumbHolder: ViewHolder, onLoad: (Recycler<PostItem>, RequestCreator) -> Unit,
                      onLoadFinished: ((ViewHolder, Boolean) -> Unit)? = null) =
            loadUriWithViewForCaller(url?.ifEmpty { null }, target, caller = onThumbHolder, modification = onLoad, callback = onLoadFinished)

        override fun bindItem(position: Int, item: PostItem) {
            val index = pageIndexOf(item)
            val page = project.pages.getOrNull(index) ?: return
            val pageThumbUrl = page.getUrlForSize("/344/")
            if (useNewVersion.getOrElse(position) { false }) {
                previousImage.visibility = View.GONE
                ThumbnailBinding(this, pageThumbUrl, this@ProjectScheduleComparisonActivity, page, item, position, index)()
            } else {
                previousImage.visibility = View.VISIBLE
                ModifiedBinding(this, pageThumbUrl, item, page, position, index)()
            }
        }
    }
}

/** A row's size: the list's width, by half of it. */
internal fun Recycler<*>.itemSize(): Size = Size(recyclerView.width, recyclerView.width / 2)

internal fun Recycler<*>.hostActivity(): Activity? = contextActivity

/** A design whose pages just changed: their images are fetched anew and not kept. */
fun Project.skipsImageCache(): Boolean = pages.any { it.modified > 0 }

/**
 * Reads the design's page [pageNumber] (from 1) again from business/projects/{id}/pages and points [page] at its image,
 * at the size [sizeSegment]; the posts showing it count as refreshed ([ProjectScheduleComparisonActivity.failedKeys]),
 * or as failed ([ProjectScheduleComparisonActivity.errorKeys]) when the page can't be read. Their rows are shown again.
 */
fun Project.refreshPageThumbnail(activity: ProjectScheduleComparisonActivity, pageNumber: Int, page: ProjectPage, sizeSegment: String) {
    val keys = activity.items.filter { activity.pageIndexOf(it) == pageNumber - 1 }.map { it.key() }
    activity.failedKeys += keys
    activity.recyclerUiScope.launchSafely {
        val pages = Dorderio.repository.execute<JSONArray>("business/projects/$id/pages").data
        val url = pages?.optJSONObject(pageNumber - 1)?.optString("url")?.takeIf { it.isNotEmpty() }
        if (url != null) { page.url = url; page.url = page.getUrlForSize(sizeSegment) }
        else activity.errorKeys += keys
        activity.notifyDataSetChanged()
    }
}
