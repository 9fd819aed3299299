/*
 * Lists scheduled posts and removes them. A refresh fetches "schedulepost/getposts", turns each
 * entry into a PostItem with ScheduledPostParser and stores them in Cache. The list is then drawn
 * again from the cache, which keeps only the posts IsVisiblePost accepts. A delete sends all of a
 * post's ids to "schedulepost/deletepost". On 200 it drops the post from the cache, sends
 * cmdPostDeleted and redraws from the cache. Both calls run in recyclerUiScope, and the shown list
 * changes only through the cache.
 */
package com.dorderio.app.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.PostItem
import com.dorderio.app.network.isNetworkError
import com.dorderio.app.utilities.ScheduledPostParser
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.widget.IsVisiblePost
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.toast
import com.dorderio.core.util.yesButton
import com.dorderio.pdf.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * "My posts" (DrawerItem.SCHEDULE): the posts the user scheduled from designs, each with its picture,
 * networks and times; a post's delete button takes it off the schedule after a confirmation.
 */
class Schedule : RecyclerScreenFragment<PostItem>() {
    override val screen = Screen.SCHEDULE

    override fun getItemLayoutId(viewType: Int) = R.layout.item_scheduled_post

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<PostItem> = ViewHolder(v)

    /**
     * Null until posts are stored; posts that IsVisiblePost rejects stay cached but are not
     * listed.
     */
    override fun getCache(): List<PostItem>? = Cache.scheduledPosts?.filter { IsVisiblePost(it) }

    override fun refreshFromNetwork() {
        // stopRefreshing follows the request on both success and failure.
        startRefreshing()
        recyclerUiScope.launchSafely {
            val response = Dorderio.repository.execute<JSONArray>("schedulepost/getposts")
            val array = response.data
            if (array != null) {
                val parser = ScheduledPostParser(requireContext(), emptyList())
                // mapNotNull drops entries for which the parser returns null.
                Cache.setScheduledPosts((0 until array.length()).mapNotNull { parser(array.getJSONObject(it)) }.toMutableList())
                refreshFromCache()
            } else if (isNetworkError(response.status))
                toast(R.string.please_check_your_connection)
            stopRefreshing()
        }
    }

    /** Takes [postItem] off the schedule, for every network and time it holds. */
    fun delete(postItem: PostItem) {
        recyclerUiScope.launchSafely {
            // Every value of postIds goes into one JSON array, so one request removes the post for
            // each of its networks and times.
            val body = JSONObject().put("post_ids", JSONArray(postItem.postIds.values.toList()))
            val response = Dorderio.repository.execute<JSONObject>("schedulepost/deletepost", body.toRequestBody())
            // Only status 200 counts as success; any other non-network status shows the generic
            // error.
            if (response.status == 200) {
                // The post leaves the cache before refreshFromCache, so the redrawn list no longer
                // holds it.
                Cache.scheduledPosts?.remove(postItem)
                Event("cmdPostDeleted", postItem).send()
                refreshFromCache()
            } else
                toast(if (isNetworkError(response.status)) R.string.please_check_your_connection else R.string.something_went_wrong)
        }
    }

    /** Binds [itemView], a row of the list, to the post at [position] again (ItemViewAction). */
    fun bindItemView(itemView: View, position: Int) {
        (recyclerView.getChildViewHolder(itemView) as? ViewHolder)?.bind(position, items[position])
    }

    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        override fun bind(position: Int, item: PostItem) {
            // The preview image is loaded only when the post has an image URL.
            item.imageUrl().takeIf { it.isNotEmpty() }?.let { loadUriWithView(it, itemView.findViewById<ImageView>(R.id.ivPreview)!!) }
            // Each target reads as "app title · name", and the targets are joined with commas.
            itemView.findViewById<TextView>(R.id.tvNetwork)!!.text = item.targets.joinToString { "${it.app.title} · ${it.name}" }
            // Times are sorted in ascending order, one per line.
            itemView.findViewById<TextView>(R.id.tvTime)!!.text = item.dates.sorted().joinToString("\n") { PostItem.formatTime(it, true) }
            itemView.findViewById<TextView>(R.id.tvCaption)!!.text = item.caption
            itemView.findViewById<View>(R.id.bDelete)!!.setOnClickListener {
                // A post already sent or failed only leaves the list; one still to come is called off.
                requireContext().alertCompat(if (item.isPosted || item.isFailed) R.string.remove_post_confirm else R.string.delete_scheduled_post_confirm) {
                    // The yes action follows the same test as the message, so the text matches
                    // what a confirmation does.
                    yesButton(if (item.isPosted || item.isFailed) ScheduleConfirmDeletePostedOrFailed(this@Schedule, item)::invoke else ScheduleConfirmDeleteScheduled(this@Schedule, item)::invoke)
                    cancelButton()
                }.showSafely()
            }
        }
    }
}
