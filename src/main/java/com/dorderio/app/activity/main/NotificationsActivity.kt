package com.dorderio.app.activity.main

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Event
import com.dorderio.app.model.InAppNotification
import com.dorderio.app.model.getCachedProject
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.fetchProject
import com.dorderio.app.utilities.fileIdFromUrl
import com.dorderio.app.utilities.handleEvent
import com.dorderio.app.utilities.isEditingEnabled
import com.dorderio.app.utilities.isNativeViewerEnabled
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.markNotificationsViewed
import com.dorderio.app.utilities.openPdfViewer
import com.dorderio.app.utilities.openProjectInEditor
import com.dorderio.app.utilities.shareLink
import com.dorderio.app.utilities.toProjectId
import com.dorderio.app.utilities.updateNotifications
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.viewProfile
import com.dorderio.app.widget.ClickSpan
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.accentColor
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.formatString
import com.dorderio.core.base.getPrefString
import com.dorderio.core.base.recycler.DividerDecoration
import com.dorderio.core.base.resString
import com.dorderio.core.util.bind
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.parseJson
import com.dorderio.core.util.withAlpha
import com.dorderio.pdf.R
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.lang.ref.WeakReference

class NotificationsActivity : RecyclerActivity<InAppNotification>() {
    private var fetchedNewNotifications: List<InAppNotification> = emptyList()
    private var fetchedViewedNotifications: List<InAppNotification> = emptyList()
    private var fetchedNewSocialNotifications: List<InAppNotification> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.notifications)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // Dividers are inset 16dp from the start and are 1dp high.
        recyclerView.addItemDecoration(DividerDecoration(this, marginStart = dpToPx(16f), height = dpToPx(1).toInt()))
    }

    override val showRefreshButton: Boolean
        get() = true

    override val doInitialRefreshFromNetwork: Boolean
        get() = super.doInitialRefreshFromNetwork

    /**
     * New items must come before viewed ones, because the section boundary is taken as
     * fetchedNewNotifications.size.
     */
    override fun getCache(): List<InAppNotification> = fetchedNewNotifications + fetchedViewedNotifications

    override val emptyViewTextId: Int
        get() = R.string.you_have_no_notifications_yet

    /**
     * Only asked for section-start positions. The boundary at fetchedNewNotifications.size is
     * titled "recent" and position 0 "new". With 3 new items, rows 0–2 fall under "new" and row 3
     * starts "recent". With no new items, row 0 is titled "recent".
     */
    override fun getSectionTitle(position: Int) = resString(if (position == fetchedNewNotifications.size) R.string.recent else R.string.new_text)
    override fun isFirstOfSection(position: Int) = position == 0 || position == fetchedNewNotifications.size

    override fun getItemLayoutId(viewType: Int) =
        if (viewType == ACTION_VIEW)
            R.layout.item_notification_action
        else
            R.layout.item_notification

    /**
     * Rows that need a reply, such as follow requests, get the layout with accept and decline
     * buttons.
     */
    override fun getItemViewType(position: Int) = if (items[position].requiresAction) ACTION_VIEW else 0

    override fun createViewHolder(v: View, viewType: Int): RecyclerActivity<InAppNotification>.ViewHolder =
        if (viewType == ACTION_VIEW)
            ActionViewHolder(v)
        else
            ViewHolder(v)

    open inner class ViewHolder(v: View) : RecyclerActivity<InAppNotification>.ViewHolder(v) {
        private val tvNotification: TextView by bind(R.id.tvNotification)
        private val ivProfilePicture: ImageView by bind(R.id.ivProfilePicture)
        var userId = ""

        init {
            tvNotification.movementMethod = ClickSpan

            onClick(ivProfilePicture) {
                openUserProfile(userId, false)
            }
        }

        override fun bind(position: Int, item: InAppNotification) {
            // Holders are recycled, so userId is reset on every bind. Otherwise the avatar click
            // could open the previous row's user.
            userId = item.userId ?: ""
            itemView.setOnClickListener(BindItemClick(item, this@NotificationsActivity))

            loadImage(item.profilePicture, ivProfilePicture, modification = { circleCrop() })

            var text = ""

            when (item.type) {
                "doc" -> {
                    val link = fileIdFromUrl(item.url ?: "")
                    // The name comes from a preference keyed by the file id. "PDF" is used only
                    // when no id can be taken from the URL.
                    val documentName = if (link != null) getPrefString(userPrefs, "prefsKeyNameForUrl_$link") else "PDF"

                    when (item.action) {
                        "parsed" ->
                            text = formatString(if (isEditingEnabled()) R.string.ready_to_edit_everything_in_s else R.string.successfully_imported_s, documentName)
                        "SUCCESS" -> {
                            val projectId = item.projectLink?.toProjectId()

                            // Details of projects that are not cached yet get loaded in the background
                            if (isSignedIn && projectId != null && getCachedProject(projectId) == null)
                                // Rebinds the row at the position it had when bound, so its text
                                // can use the fetched project once it is cached.
                                launchSafely(lifecycleScope) {
                                    if (fetchProject(this@NotificationsActivity, projectId) != null)
                                        recyclerView.adapter?.notifyItemChanged(position)
                                }

                            // For successful imports, the row text is the project's share link, or
                            // empty when no project id can be read.
                            text = projectId?.shareLink() ?: ""
                        }
                        "failed" ->
                            text = formatString(R.string.failed_to_import_s, documentName)
                    }
                }
                "page" -> {
                    if (item.action == "new")
                        text = formatString(R.string.s1_added_a_design_to_s2, item.userName, item.projectName)
                }
                "photo" -> {
                    if (item.action == "new")
                        text = formatString(R.string.s1_added_images_to_s2, item.userName, item.projectName)
                }
                "inkive" -> {
                    // For these types the avatar opens the target user. userId only changes when
                    // targetUserId is present.
                    userId = item.targetUserId ?: userId

                    text = when (item.action) {
                        "now-admins" ->
                            formatString(R.string.s1_is_now_a_co_dorderio_on_s2, item.userName, item.projectName)
                        "approval-admins" ->
                            formatString(R.string.s1_made_s2_a_co_dorderio_on_s3, item.userName, item.targetUserName, item.projectName)
                        "remove-admin" ->
                            formatString(R.string.s1_removed_s2_from_project_s3, item.userName, item.targetUserName, item.projectName)
                        "admins" ->
                            formatString(R.string.s1_made_s2_a_co_dorderio_on_s3, item.userName, item.targetUserName, item.projectName)
                        "tagged" ->
                            formatString(R.string.s1_tagged_s2_on_s3, item.userName, item.targetUserName, item.projectName)
                        "inked" ->
                            formatString(R.string.s1_made_s2_a_contributor_on_s3, item.userName, item.targetUserName, item.projectName)
                        else ->
                            ""
                    }
                }
                "inkiveme" -> {
                    text = when (item.action) {
                        "tagged" ->
                            formatString(R.string.s1_changed_permission_of_project_s2_to_s3, item.userName, item.projectName, resString(R.string.team))
                        "followers" ->
                            formatString(R.string.s1_changed_permission_of_project_s2_to_s3, item.userName, item.projectName, resString(R.string.followers))
                        "onlyme" ->
                            formatString(R.string.s1_changed_permission_of_project_s2_to_s3, item.userName, item.projectName, resString(R.string.onlyme))
                        "new" ->
                            formatString(R.string.s1_published_s2, item.userName, item.projectName)
                        "newmagicbook" ->
                            formatString(R.string.your_project_s_has_been_created, item.projectName)
                        else ->
                            ""
                    }
                }
                "star" -> {
                    if (item.action == "add")
                        text = formatString(R.string.s1_liked_s2, item.userName, item.projectName)
                }
                "comment" -> {
                    if (item.action == "add")
                        text = formatString(R.string.s1_commented_on_s2, item.userName, item.projectName)
                }
                "user" -> {
                    userId = item.targetUserId ?: userId

                    if (item.action == "follow")
                        text = formatString(R.string.s1_is_now_following_s2, item.userName, item.targetUserName)
                }
                "USER" -> {
                    userId = item.targetUserId ?: userId

                    if (item.requiresAction)
                        text = formatString(R.string.s_has_requested_to_follow_you, item.targetUserName)
                }
            }

            val spannable = SpannableString(text)

            when {
                // Only the first occurrence of the name is linked. A name also found earlier in
                // the text links that earlier spot.
                item.projectName.isNotEmpty() -> addClickableSpan(spannable, item.projectName, BindOpenProjectSpan(item, this))
            }

            when {
                item.userName.isNotEmpty() -> addClickableSpan(spannable, item.userName, BindOpenProfileSpan(item, this))
            }

            when {
                // The target name is linked only when the row's userId differs from the actor's.
                // That is the case when it was replaced by a different targetUserId, or when the
                // actor id is null.
                item.targetUserName.isNotEmpty() && userId != item.userId -> addClickableSpan(spannable, item.targetUserName, BindOpenUserSpan(this, item))
            }

            when {
                // The span covers the whole text and is added last, so for doc rows a tap opens
                // the project in the editor.
                item.type == "doc" && isNativeViewerEnabled() -> addClickableSpan(spannable, text) {
                    item.projectLink?.toProjectId()?.let { openProjectInEditor(this@NotificationsActivity, it) }
                }
            }

            tvNotification.text = spannable
        }

        private fun addClickableSpan(ss: SpannableString, link: String, onClick: View.() -> Unit) {
            // A missing name gives -1 and no span is added. An empty link would match at 0 and
            // give a zero-length span.
            val start = ss.toString().indexOf(link)
            val end = start + link.length

            if (start != -1) {
                val color = accentColor(itemView.context)
                // 64 of 255 alpha, about 25% opacity, used as the background behind linked text.
                val highlightColor = withAlpha(color, 64)
                ss.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            onClick.invoke(widget)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = color
                            ds.bgColor = highlightColor
                        }
                    },
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        fun openUserProfile(userId: String, following: Boolean) {
            viewProfile(this@NotificationsActivity, userId, if (following) 3 else -1)
        }

        fun viewInNativeViewer(projectId: String) {
            showProgress(R.string.opening_in_viewer)
            // The callback only reaches the activity through a weak reference, so a finished
            // activity is not kept alive and its progress is not touched.
            val weakActivity = WeakReference(this@NotificationsActivity)
            openPdfViewer(weakActivity.get(), projectId) {
                weakActivity.get()?.hideProgress()
            }
        }
    }

    /**
     * Answers the follow request at the clicked adapter position, with true for accept and false
     * for decline.
     */
    inner class ActionViewHolder(v: View) : ViewHolder(v) {
        init {
            onClick(v.findViewById<View>(R.id.bDecline)!!, ActionViewHolderDecline(this@NotificationsActivity))

            onClick(v.findViewById<View>(R.id.bAccept)!!, ActionViewHolderApprove(this@NotificationsActivity))
        }
    }

    override fun onEventMainThread(event: Event) {
        // An editor close-and-go event closes this screen. Every other event goes to the shared
        // handler.
        when (event.command) {
            "cmdEditorCloseAndGo" ->
                finish()
            else -> handleEvent(this, event)
        }
    }

    override fun refreshAdapter() {
        // Counts new, non-actionable items across both new and social lists, so social
        // notifications affect the badge even though they are not listed.
        val fetchedUnReadNotification = (fetchedNewNotifications + fetchedNewSocialNotifications)
            .count {
                !it.requiresAction &&
                        it.isNew
            }
        // The count is the number of unread ones. With 5 new items and 2 unread, the count is 2.
        Dorderio.setNotificationCount(fetchedUnReadNotification)
        Event("cmdNewNotifications").send()
        updateNotifications(Dorderio.app, fetchedNewNotifications, fetchedUnReadNotification)
        super.refreshAdapter()
    }

    /** Loads the list anew from the server. */
    fun refresh() = refreshFromNetwork()

    override fun refreshFromNetwork() {
        FirestarterK<JSONObject>(lifecycleScope, "app/notification/") { response ->
            // Types that belong to the social notifications
            fun isSocial(notification: InAppNotification) = when (notification.type) {
                "inkive", "USER", "page", "star", "user", "photo", "inkiveme", "comment" -> true
                else -> false
            }

            val result = response.result
            if (result != null) {
                val followers: List<InAppNotification> =
                    result.optJSONArray("followers_activity")?.toString()?.parseJson<List<InAppNotification>>() ?: emptyList()
                val notifications: List<InAppNotification> =
                    result.optJSONArray("notifications")?.toString()?.parseJson<List<InAppNotification>>() ?: emptyList()
                val viewed: List<InAppNotification> =
                    result.optJSONArray("already_viewed")?.toString()?.parseJson<List<InAppNotification>>() ?: emptyList()

                // Social types are pulled out of both new lists and never shown. Because viewed is
                // filtered the same way, social rows never reach the adapter.
                fetchedNewSocialNotifications = (followers + notifications).filter { isSocial(it) }
                // List minus removes items equal to social ones. With 5 notifications of which 2
                // are social, 3 remain as new.
                fetchedNewNotifications = notifications - fetchedNewSocialNotifications
                fetchedViewedNotifications = viewed.filterNot { isSocial(it) }
                Dorderio.setNotificationCount(fetchedNewNotifications.size)
                logDebug("viewed ${viewed.size}, new ${notifications.size}, followers ${followers.size}")
                refreshFromCache()
                // Marked as viewed only after the lists were rendered, in its own coroutine so the
                // refresh does not wait on it.
                lifecycleScope.launch {
                    markNotificationsViewed(this@NotificationsActivity)
                }
            }

            // Runs whether or not a result arrived, so the refresh indicator also stops on a
            // failed or empty response.
            onRefreshFinished()
        }
    }

    companion object {
        private const val ACTION_VIEW = 1
    }
}
