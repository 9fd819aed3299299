package com.dorderio.app.utilities

import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.DrawerItem
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.model.AutomationMessage
import com.dorderio.app.model.AutomationRequest
import com.dorderio.app.model.AutomationType
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Folder
import com.dorderio.core.base.gson
import com.dorderio.core.util.mainDispatcher
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The template automations the user started (a template, a collection or a workspace filled by the
 * server) and not finished yet: kept as JSON in the user's preferences, cached here, and read and
 * written under [mutex]; their completion message opens what they made.
 */
object TemplateAutomation {
    private const val KEY_REQUESTS = "prefsKeyAutoCreateRequests"

    /** Guards the read, change and save of the pending requests. */
    val mutex = Mutex()

    private var cachedRequests: List<AutomationRequest>? = null

    /** The ids of the requests whose progress a screen follows. */
    val activeRequests = mutableSetOf<String>()

    /** The workspaces being filled, until their "workspace is ready" notification goes out. */
    val pendingCompanyIds = mutableSetOf<Long>()

    /** The progress (percent) last shown for each workspace being filled. */
    val progress = mutableMapOf<Long, Int>()

    /** The workspaces whose progress notification offers the preview already. */
    val notifiedCompany = mutableSetOf<Long>()

    /** The workspaces whose progress notification shows no preview action. */
    val previewCompanyIds = mutableSetOf<Long>()

    /** The progress notification of each workspace and of each folder being filled. */
    val companyNotificationBuilders = mutableMapOf<Long, NotificationCompat.Builder>()
    val folderNotificationBuilders = mutableMapOf<Long, NotificationCompat.Builder>()

    suspend fun fetchAutomationRequests(): List<AutomationRequest> = loadPendingRequests()

    /** The requests in memory; null until read from the preferences. */
    fun cachedRequests(): List<AutomationRequest>? = cachedRequests

    fun cacheRequests(requests: List<AutomationRequest>?) {
        cachedRequests = requests
    }

    /** The pending requests, read from the user's preferences once; callers hold [mutex]. */
    fun getPendingRequestsInternal(): List<AutomationRequest> = cachedRequests ?: run {
        val json = getUserPreferences().getString(KEY_REQUESTS, "[]")!!
        val requests = try {
            gson.fromJson<List<AutomationRequest>>(json, object : TypeToken<List<AutomationRequest>>() {}.type)
        } catch (e: Exception) {
            null
        } ?: emptyList()
        requests.also { cachedRequests = it }
    }

    fun getPendingRequests(): List<AutomationRequest> = getPendingRequestsInternal()

    /** Stores the pending requests; callers hold [mutex]. */
    fun setPendingRequests(requests: List<AutomationRequest>) {
        cachedRequests = requests.toList()
        getUserPreferences().edit().putString(KEY_REQUESTS, gson.toJson(requests)).apply()
    }

    suspend fun loadPendingRequests(): List<AutomationRequest> = mutex.withLock { getPendingRequestsInternal() }

    suspend fun pendingDesignRequests(): List<AutomationRequest> = loadPendingRequests()

    suspend fun fetchAutomations(): List<AutomationRequest> = loadPendingRequests()

    /** Keeps the request as pending (replacing the one with its id, or the one saved before it had one). */
    suspend fun addPending(request: AutomationRequest) {
        if (request.type == AutomationType.WORKSPACE)
            request.companyId?.let { pendingCompanyIds += it }
        addOrUpdatePendingDesignRequest(request)
    }

    suspend fun createAutomation(request: AutomationRequest) = addPending(request)

    suspend fun removePending(id: String) {
        mutex.withLock {
            setPendingRequests(getPendingRequestsInternal().filter { it.id != id })
        }
    }

    /** True when a pending request of that id was removed and belongs to the active workspace. */
    suspend fun removePendingRequest(id: String, message: AutomationMessage): Boolean =
        removePendingDesignRequestLocked(id, message)

    /** A status message of a pending automation: its workspace and folder are kept, its progress is posted. */
    suspend fun updateAutomationStatus(context: Context?, automationId: String, message: AutomationMessage) {
        mutex.withLock {
            val requests = getPendingRequestsInternal()
            val request = requests.firstOrNull { it.id == automationId } ?: return
            message.companyId?.let { request.companyId = it }
            message.folderId?.let { request.folderId = it }
            setPendingRequests(requests)
        }
        val progress = message.progress ?: return
        withContext(mainDispatcher()) {
            autoCreationProgressEvent(progress, message, false)
        }
    }

    /** Follows the progress of the pending automation of that id; false when none is pending. */
    suspend fun execute(context: Context, automationId: String?): Boolean {
        val pending = loadPendingRequests().any { it.id == automationId }
        if (pending && automationId != null)
            activeRequests += automationId
        return pending
    }

    /** Reads the pending automations again (from the preferences when forced). */
    suspend fun loadAutomation(activity: FragmentActivity, force: Boolean = false): List<AutomationRequest> {
        if (force)
            mutex.withLock { cacheRequests(null) }
        return loadPendingRequests().onEach { activeRequests += it.id }
    }

    /** Opens the template automation screen for a design (and its folder and workspace). */
    fun start(activity: DesignEditorActivity, projectId: String?, folderId: Long, companyId: Long) {
        activity.startActivity(
            Intent().setClassName(activity, "com.dorderio.app.activity.TemplateAutomationActivity")
                .putExtra("argProjectId", projectId)
                .putExtra("argFolderId", folderId)
                .putExtra("argCompanyId", companyId)
        )
    }

    /**
     * A finished automation: a workspace's is announced, a collection's folder is refreshed and
     * announced, a template's design opens in the editor.
     */
    suspend fun handleCompleted(context: Context, data: JsonElement?, requestId: String?, companyId: Long?) {
        requestId?.let { activeRequests -= it }
        val jo = data?.takeIf { it.isJsonObject }?.asJsonObject
        val folderId = jo?.get("folder_id")?.takeUnless { it.isJsonNull }?.asLong
        val designId = jo?.get("design_id")?.takeUnless { it.isJsonNull }?.asString
        withContext(mainDispatcher()) {
            when {
                companyId != null -> sendAutoCreationNotification(companyId, context)
                folderId != null -> autoCreateFolder(context, folderId)
                designId != null -> autoCreateProject(designId, context, DrawerItem.PROJECTS)
            }
        }
    }

    /**
     * An automation's push: a progress message updates the workspace's or folder's progress and its
     * notification ([handleAutoCreationProgressBody]), any other is its completion ([handleCompleted]).
     * True once handled.
     */
    suspend fun handleAutomationCompleted(context: Context, automationId: String, message: AutomationMessage, fromPush: Boolean): Boolean {
        if (message.status == "customization_progress")
            return handleAutoCreationProgressBody(message, context, fromPush, automationId)
        handleCompleted(context, message.data, automationId, message.companyId)
        return true
    }

    /** Refreshes the designs of the folder an automation filled. */
    fun loadFolder(context: Context, folderId: Long, force: Boolean) {
        Event("cmdRefreshProjects", folderId = folderId).post()
    }
}
