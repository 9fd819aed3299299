package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.NotificationsActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.InAppNotification
import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheProject
import com.dorderio.app.network.FirestarterK
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import kotlinx.coroutines.sync.Mutex
import okhttp3.FormBody
import org.json.JSONObject

/** The key a document's details are stored under: its URL without the query. */
fun fileIdFromUrl(url: String): String? = url.substringBefore('?').takeIf { it.isNotBlank() }

/** Imported PDFs can be edited as designs. */
fun isEditingEnabled() = hasPdfEditor()

/** A document of a notification opens in the app's own viewer. */
fun isNativeViewerEnabled() = isPdfEditor

/** The project id of a project link: its last path segment ("…/p/123" or "123"). */
fun String.toProjectId(): String? = trimEnd('/').substringAfterLast('/').substringBefore('?').takeIf { it.isNotEmpty() }

/** The link under which the project with this id is shared. */
fun String.shareLink(): String = "${AppEnvironment.apiBaseUrl()}p/$this"

/** Loads the project with [projectId] from the server and caches it. */
suspend fun fetchProject(context: Context, projectId: String): Project? =
    Dorderio.designRepository.getProject(projectId)?.also { cacheProject(context, it) }

/** Opens the project in the editor. */
fun openProjectInEditor(activity: Activity, projectId: String) =
    activity.startActivity(newIntentForClass(activity, DesignEditorActivity::class.java, "argProjectId" to projectId))

/** Opens the PDF project in the editor as a PDF, then calls [onOpened]. */
fun openPdfViewer(activity: Activity?, projectId: String, onOpened: () -> Unit) {
    activity?.startActivity(
        newIntentForClass(activity, DesignEditorActivity::class.java, "argProjectId" to projectId, "argProjectIsPdf" to true)
    )
    onOpened()
}

/** Opens the user's public page on the tab given (-1: the default one). */
fun viewProfile(activity: Activity, userId: String, tab: Int) {
    val uri = Uri.parse("${AppEnvironment.apiBaseUrl()}u/$userId").let { if (tab >= 0) it.buildUpon().appendQueryParameter("tab", tab.toString()).build() else it }
    activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
}

/** Keeps the number of new notifications not yet read, until they are marked viewed. */
fun updateNotifications(app: Dorderio, notifications: List<InAppNotification>, unreadCount: Int) {
    Dorderio.inAppNotificationCount = unreadCount
}

/** Tells the server that the listed notifications were seen. */
suspend fun markNotificationsViewed(activity: NotificationsActivity) {
    val viewed = activity.items.count { it.isNew }
    if (viewed > 0) markNotificationsAsReadOnServer(viewed, activity.items)
}

private val notificationsLock = Mutex()

/** Held while the notifications are marked read on the server. */
fun notificationsMutex(): Mutex = notificationsLock

/** Reads the in-app notifications again and tells the screens that show their count. */
suspend fun refreshInAppNotifications() {
    val notifications = Dorderio.repository.sendRequest("app/notification/", null).json?.optJSONArray("notifications") ?: return
    Dorderio.setNotificationCount(notifications.length())
    Event("cmdNewNotifications").send()
}

/** Tells the user that a request of the list failed. */
fun toast(context: Context) = toast(context, context.getString(R.string.something_went_wrong))
