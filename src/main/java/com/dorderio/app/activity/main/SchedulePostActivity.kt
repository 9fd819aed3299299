package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.PostItem
import com.dorderio.app.model.Project
import com.dorderio.app.model.SchedulePost
import com.dorderio.app.network.Repository
import com.dorderio.app.sendPostScheduledEvent
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.ScheduledPostParser
import com.dorderio.app.utilities.showErrorToast
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.gson
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.DateSerialization
import com.dorderio.core.util.isOnline
import com.dorderio.app.utilities.isCurrentSession
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.fetch
import com.dorderio.core.util.loadImage
import com.dorderio.core.util.toast
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import com.google.gson.reflect.TypeToken
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.coroutineScope
import org.json.JSONArray
import org.json.JSONObject

/**
 * Schedules a design's page ("argProject", page "index") as a post: the social targets picked in
 * SocialTargetPickerActivity are listed, the times come from ScheduledTimes, and the caption is
 * typed. Schedule posts it for each target at each time (a business plan opens this screen).
 */
class SchedulePostActivity : Hilt_SchedulePostActivity<SchedulePost>() {
    companion object {
        const val REQUEST_TARGETS = 9104

        /** LinkedIn takes no posts of others' apps on company pages (since March 2019). */
        fun isUnsupportedLinkedInCompanyPage(target: SchedulePost) = target.app == App.LINKEDIN && target.isPage
    }

    @Inject
    lateinit var repository: Repository

    override val layoutId: Int get() = R.layout.activity_schedule_post

    lateinit var project: Project
    private var index = 0

    val targets = mutableSetOf<SchedulePost>()
    val times = mutableListOf<Calendar>()

    val previewView: ImageView get() = findViewById(R.id.ivPreview)!!
    private val etCaption: EditText get() = findViewById(R.id.etCaption)!!

    override val doInitialRefreshFromNetwork: Boolean get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        project = Project.fromJson(intent.getStringExtra("argProject") ?: "{}") ?: Project()
        index = intent.getIntExtra("index", 0)
        post = intent.getStringExtra("argPost")?.let { ScheduledPostParser(this, emptyList())(JSONObject(it)) }
        savedInstanceState?.getString(SocialTargetPickerActivity.TARGETS)?.let {
            targets += gson.fromJson<Set<SchedulePost>>(it, object : TypeToken<Set<SchedulePost>>() {}.type)
        }
        super.onCreate(savedInstanceState)
        setTitle(R.string.schedule_post)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        project.pages.getOrNull(index)?.getUrlForSize("/877/")?.takeIf { it.isNotEmpty() }?.let { loadImage(it).into(previewView) }
        // Opened on a post: its image is the preview, fitted to the screen below the toolbar.
        post?.takeIf { it.imageUrl().isNotEmpty() }?.let { p -> loadImage(p.imageUrl()).fetch(this, ShowPreviewBitmap(Point(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels), p)) }

        findViewById<View>(R.id.bAccounts)!!.setOnClickListener {
            startActivityForResult(Intent(this, SocialTargetPickerActivity::class.java)
                .putExtra(SocialTargetPickerActivity.TARGETS, gson.toJson(targets)), REQUEST_TARGETS)
        }
        findViewById<View>(R.id.bSchedule)!!.setOnClickListener { onScheduleClick() }

        if (savedInstanceState == null)
            showFragment(Screen.SCHEDULED_TIMES.create().withArgs("POSTS" to maxOf(targets.size, 1)), R.id.flTimes, null, false)
    }

    override fun getCache() = targets.toList()

    /** The list shows while it has targets (afterSetItems). */
    fun updateRecycler() {
        recyclerView.visibility = if (isEmpty()) View.GONE else View.VISIBLE
    }

    /** The list takes the picked targets again. */
    fun refreshItems() = setItems(getCache())

    override fun getItemLayoutId(viewType: Int) = R.layout.item_social_page_full

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<SchedulePost> = TargetHolder(v)

    inner class TargetHolder(v: View) : ViewHolder(v) {
        override fun bind(position: Int, item: SchedulePost) {
            itemView.findViewById<TextView>(R.id.tvName).text = item.name
            itemView.findViewById<TextView>(R.id.tvNetwork).text = item.description
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(SocialTargetPickerActivity.TARGETS, gson.toJson(targets))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_TARGETS && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra(SocialTargetPickerActivity.TARGETS)?.let {
                targets.clear()
                targets += gson.fromJson<Set<SchedulePost>>(it, object : TypeToken<Set<SchedulePost>>() {}.type)
                showLoading()
            }
        }
    }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdScheduledTimeAdded" -> times.add(event.number, event.data as Calendar)
            "cmdScheduledTimeRemoved" -> times.remove(event.data as Calendar)
        }
    }

    private fun onScheduleClick() {
        when {
            targets.isEmpty() -> toast(this, getString(R.string.please_select_at_least_one_account))
            times.isEmpty() -> toast(this, getString(R.string.please_add_at_least_one_time))
            targets.any(::isUnsupportedLinkedInCompanyPage) ->
                alertCompat(R.string.since_march_2019_linkedin_does_not_allow_third_parties_etc, R.string.sorry) {
                    LinkedInBlockedAlert(this@SchedulePostActivity)(this)
                    cancelButton()
                }.showSafely()
            else -> lifecycleScope.launchSafely { schedulePostWithCaption(etCaption.text.toString(), "", "") }
        }
    }

    /** The X targets with a saved session, renewed before the post is scheduled. */
    var twitterTargetsWithSession: MutableSet<SchedulePost>? = null

    /** The targets whose session is not the current one: they sign in again before scheduling. */
    var targetsToReauthenticate: MutableList<SchedulePost>? = null

    /** Checks each X target's session; the scheduling goes on in [postAfterReauthenticate]. */
    suspend fun reauthenticateAndSchedule(caption: String, link: String, text: String) {
        val withSession = targets.filter { it.app == App.TWITTER && it.sessionId != null }.toMutableSet()
        twitterTargetsWithSession = withSession
        targetsToReauthenticate = mutableListOf()
        setVisibility(View.VISIBLE)
        ActivityRef(this).reauthenticateAndSchedule(this, withSession.toSet(), !isOnline(this), caption, link, text)
    }

    /** Target [index]: a session that isn't the current one must be signed in again. */
    fun reauthenticateTarget(target: SchedulePost, index: Int) {
        if (target.sessionId?.isCurrentSession != true) targetsToReauthenticate?.add(target)
    }

    fun postAfterReauthenticate(userNeedsToGoOnline: Boolean, caption: String, link: String, text: String) {
        lifecycleScope.launchSafely { scheduleAfterReauth(this@SchedulePostActivity, userNeedsToGoOnline, caption, link, text) }
        if (userNeedsToGoOnline) toast(this, getString(R.string.no_internet_connection))
    }

    /** The scheduling progress. */
    fun setVisibility(visibility: Int) {
        mainProgressVisibility = visibility
    }

    /** Signs in to [app] again: its accounts are picked anew (the networks' sign-in is a stand-in here). */
    fun startAuth(app: App) {
        targets.removeAll { it in targetsToReauthenticate.orEmpty() && it.app == app }
        startActivityForResult(Intent(this, SocialTargetPickerActivity::class.java)
            .putExtra(SocialTargetPickerActivity.TARGETS, gson.toJson(targets)), REQUEST_TARGETS)
    }

    /** The scheduled post this screen was opened on ("argPost", as the server lists it), if any. */
    var post: PostItem? = null

    /** Deletes still waiting for the server's answer, and whether the post is being deleted. */
    var pendingCount = 0
    private var deleting = false

    fun setDeleting(deleting: Boolean) {
        this.deleting = deleting
        updateUi()
    }

    /** The progress shows while a delete is under way. */
    fun updateUi() = setVisibility(if (deleting || pendingCount > 0) View.VISIBLE else View.GONE)

    /** The post is off the schedule: it leaves the cached schedule, and the screen closes when [close]. */
    fun onDeleted(close: Boolean) {
        post?.let { deleted -> Cache.scheduledPosts?.removeAll { it == deleted }; Event("cmdPostDeleted", deleted).send() }
        if (close) finish()
    }

    /** Takes [item] off the schedule (every target and time); the answer goes to [handleScheduleDeleteResponse]. */
    fun deletePost(item: PostItem, callback: ((Boolean) -> Unit)?) {
        if (callback == null) synchronized(this) { pendingCount++ } else deleting = true
        updateUi()
        lifecycleScope.launchSafely {
            val body = JSONObject().put("post_ids", JSONArray(item.postIds.values.toList()))
            handleScheduleDeleteResponse(repository.execute("schedulepost/deletepost", body.toRequestBody()), callback)
        }
    }

    /** Posts the page for each target at each time, and closes once the server holds them. */
    suspend fun schedule(caption: String, link: String, text: String) {
        val page = project.pages.getOrNull(index)
        val posts = JSONArray()
        targets.forEach { target ->
            times.forEach { time ->
                posts.put(JSONObject().put("social_network_type", target.app.name.lowercase()).put("social_network_id", target.id)
                    .put("schedule_time", DateSerialization.dateFormat.format(time.time)))
            }
        }
        val body = JSONObject().put("design_id", project.designId()).put("project_id", project.id)
            .put("post_image", page?.getUrlForSize("/877/") ?: project.thumbnailUrl()).put("posts", posts)
            .put("additional_data", JSONObject().put("caption", caption).put("link", link).put("text", text).put("page_id", page?.id).put("page_last_mod", page?.modified)
                .put("design_dimensions", JSONObject().put(project.designId(), JSONObject().put("width", page?.width).put("height", page?.height))))
        val response = repository.execute<JSONArray>("schedulepost/addpost", body.toRequestBody())
        val parser = ScheduledPostParser(this, targets.toList())
        val scheduled = response.data?.let { data -> (0 until data.length()).mapNotNull { parser(data.getJSONObject(it)) } }
        if (scheduled.isNullOrEmpty()) {
            showErrorToast()
        } else {
            coroutineScope(sendPostScheduledEvent)
            toast(this, getString(R.string.finished))
            finish()
        }
    }
}
