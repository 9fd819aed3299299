/*
 * Keeps one shared websocket through which the server is told which template automation requests
 * are still pending, and reacts to the completion messages it sends back. `subscribe` cancels any
 * pending close, then `subscribeSuspending` first replays a held-back message. It then reuses an
 * open socket, waits for a connecting one, opens a new one, or closes the socket when nothing is
 * pending and `force` is false. Incoming frames go either to the channel-format handler or to
 * `onPendingDesignRequestCompleted`, which stores the message in `pendingMessage` when the app is
 * in the background. `removePendingDesignRequest` drops a finished request, clears related caches
 * and resends the remaining ids.
 */
package com.dorderio.app.network.ws

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.AutomationMessage
import com.dorderio.app.model.AutomationRequest
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.TemplateAutomation
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.getCurrentUserId
import com.dorderio.core.util.defaultDispatcher
import com.dorderio.core.util.ioDispatcher
import com.dorderio.multiplatform.data.core.util.launchCatching
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.log
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.scopeFor
import com.dorderio.core.util.scopeOrGlobal
import com.dorderio.core.util.toolbarActivity
import com.dorderio.core.util.uiDispatcher
import com.dorderio.core.util.withContextSafely
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

object PendingDesignWsPinger {
    /**
     * Replaced by `renewSocketBuilder` after every close, so the next `connect` uses a new
     * builder.
     */
    internal var socketBuilder = newSocketBuilder
    internal var socket: PendingDesignWsSocket? = null
    /**
     * Held weakly so the subscriber's Context is not kept alive here; the message listener reads
     * it to find where to deliver results, and drops messages once it is collected.
     */
    private var listener: WeakReference<Context>? = null

    /** The subscriber, as the channel-format frames' handler ([handleMessage]) names it. */
    internal val contextRef get() = listener

    /**
     * The deferred close launched by `unsubscribe`; `subscribe` and `resubscribeIfActive` cancel
     * it so a new subscriber keeps the socket.
     */
    private var closingJob: Job? = null

    // Held back while the app is in the background and handled on the next subscription
    var pendingMessage: AutomationMessage? = null

    private suspend fun subscribeSuspending(listener: Context, force: Boolean = false, onOpen: (suspend () -> Unit)? = null) {
        log("PendingDesignWsPinger socket subscribe")

        val scope = listener.scopeFor()
        this.listener = WeakReference(listener)

        // A message held back while in the background is handled on the UI dispatcher before
        // anything else, then cleared below so it is handled only once.
        pendingMessage?.let {
            withContext(uiDispatcher) {
                onPendingDesignRequestCompleted(listener, it)
            }
        }

        pendingMessage = null

        val pendingRequests = TemplateAutomation.loadPendingRequests()

        // `force` keeps or opens the socket even when the pending list is empty.
        if (pendingRequests.isNotEmpty() || force) {
            this.socket?.let { socket ->
                if (socket.state != SocketState.OPEN) {
                    this.socket?.setOnOpenListener(scope, onOpen)
                    this.socket?.setMessageListener(scope)
                    return
                }

                // The socket is already open, so the ids go out at once and `onOpen` runs right
                // after.
                withContext(ioDispatcher) {
                    subscribeToPendingDesigns(pendingRequests)
                    onOpen?.invoke()
                }

                return
            }

            openWsSocket(scope, onOpen)
        } else
            closeSocket()
    }

    /**
     * Connects, then attaches the open and message listeners before storing the socket as current;
     * returns null if `withContextSafely` swallows a failure.
     */
    private suspend fun openWsSocket(scope: CoroutineScope, onOpen: (suspend () -> Unit)?): PendingDesignWsSocket? {
        return withContextSafely(ioDispatcher) {
            socketBuilder.connect().setOnOpenListener(scope, onOpen).also {
                it.setMessageListener(scope)
                this@PendingDesignWsPinger.socket = it
                // A socket the server closed is let go, so the next subscribe opens a new one.
                it.addEventListener("close", object : EventListener() {
                    override fun on(e: WebSocketEvent) {
                        // Identity check: a close event from a socket that was already replaced is
                        // ignored, so it cannot tear down the newer one.
                        if (this@PendingDesignWsPinger.socket === e.socket)
                            ProcessLifecycleOwner.get().lifecycleScope.launch(ioDispatcher) { closeSocketBody() }
                    }
                })
            }
        }
    }

    private fun PendingDesignWsSocket.setOnOpenListener(
        scope: CoroutineScope,
        onOpen: (suspend () -> Unit)?
    ): PendingDesignWsSocket {
        return addEventListener("open", object : EventListener() {
            override fun on(e: WebSocketEvent) {
                // The message listener is rebound on the socket that actually opened, with this
                // subscriber's scope.
                e.socket.setMessageListener(scope)
                OpenListener(scope, onOpen).onEvent(null)
            }
        })
    }

    private fun PendingDesignWsSocket.setMessageListener(scope: CoroutineScope) {
        setOnMessageListener(object : SocketMessageListener {
            override fun on(me: WebSocketMessage) {
                // Non-text or blank frames are skipped.
                me.asString?.trim()?.takeIf { it.isNotEmpty() }?.let { s ->
                    try {
                        // Frames of the channel format (ResultModel) go to their own listener.
                        if (JSONObject(s).has("channel"))
                            return MessageListener(scope).onMessage(s)
                        // Anything else must parse as an AutomationMessage; parse errors land in
                        // the catch below and are only printed, so one bad frame does not stop
                        // later ones.
                        val message = Json.mapper.readValue(s, AutomationMessage::class.java)
                        val context = this@PendingDesignWsPinger.listener?.get() ?: return

                        scope.launch(ioDispatcher) {
                            // When the activity is not in the foreground, `inForeground` is false
                            // and the message is parked in `pendingMessage` instead of handled.
                            onPendingDesignRequestCompleted(context, message, context.toolbarActivity?.isForeground == true)
                        }
                    } catch (th: Throwable) {
                        th.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * A getter, so each read builds a fresh builder with a 30-second timeout.
     */
    private val newSocketBuilder: SocketBuilder
        get() = SocketBuilder
            .create(AppEnvironment.wsUrl)
            .timeout(30L, TimeUnit.SECONDS)

    /**
     * Sends a frame like {"request_ids":["a","b"]} for requests with ids a and b, but only while
     * the socket is open; with no argument the list is reloaded, and with no socket nothing
     * happens.
     */
    private suspend fun subscribeToPendingDesigns(pendingRequests: List<AutomationRequest>? = null): Unit? {
        return withContextSafely(ioDispatcher) {
            val requests = pendingRequests ?: TemplateAutomation.loadPendingRequests()

            val socket = this@PendingDesignWsPinger.socket ?: return@withContextSafely

            if (socket.state == SocketState.OPEN) {
                socket.send(Json.mapper.writeValueAsString(mapOf("request_ids" to requests.map { it.id })))
            }
        }
    }

    /** Once the socket is open, the server is told which requests are still pending. */
    internal suspend fun onSocketOpened() {
        subscribeToPendingDesigns()
    }

    suspend fun removePendingDesignRequest(idToRemove: String, message: AutomationMessage, context: Context?): Boolean {
        // Only messages of the expected type are handled for company-wide or format-specific requests
        if (message.companyId != null) {
            val type = message.type
            if (type != null && !type.startsWith("linked_workspace_templates_forced_propagation"))
                return false
        } else if (message.requestId != null && message.formatId != null) {
            val type = message.type
            if (type != null && !type.startsWith("designs_from_campaign_automation"))
                return false
        }

        // Only a request actually removed leads to cache clearing, notification and
        // resubscription; otherwise the call returns false.
        val removed = TemplateAutomation.removePendingRequest(idToRemove, message)

        if (!removed)
            return false

        if (message.requestId != null) {
            Cache.listMetadata.remove(
                "Folder_${Screen.USER_PROJECTS.name}_${getCurrentUserId()}_${getActiveCompanyIdBase()}_${message.requestId}"
            )
        }

        val companyId = message.companyId
        var refreshedFormats: Boolean? = null
        var propagationFinished: Boolean? = null

        // For a company format message, the matching cached format group is reset and its list
        // caches are dropped, for example the key TEMPLATES_42_k_ALL_FORMATS plus one key per
        // child format. After a 3-second wait the group is refreshed. `refreshedFormats` stays
        // null when no group matches.
        if (companyId != null && message.formatId != null) {
            Dorderio.formatsRepository.cachedFormats("$companyId${Cache.formatsKeySuffix()}").apply {
                refreshedFormats = firstOrNull { it.id == message.formatId }?.let {
                    it.cachedData = null
                    it.pending = false

                    val key = "${Screen.TEMPLATES.name}_${companyId}_${it.key}_ALL_FORMATS"
                    Cache.lists.remove(key)
                    Cache.listMetadata.remove(key)

                    it.formats.forEach { format ->
                        val formatKey = "${Screen.TEMPLATES.name}_${companyId}_${format.key}"
                        Cache.lists.remove(formatKey)
                        Cache.listMetadata.remove(formatKey)
                    }

                    delay(3000L)

                    Dorderio.formatsRepository.refreshFormats(companyId.toString(), it)
                }

                // True once no cached format is still propagating; it stays null when this branch
                // is not taken.
                propagationFinished = none { it.isPropagating }
            }
        } else if (companyId != null) {
            // With only a company id, the refresh is launched and not awaited.
            context.scopeOrGlobal().launch {
                Dorderio.formatsRepository.refreshFormats(companyId.toString(), null)
            }
        }

        withContext(mainDispatcher) {
            removePendingDesignRequestNotify(message, propagationFinished, refreshedFormats)
        }

        // The server is sent the shorter pending list that remains.
        withContext(ioDispatcher) {
            subscribeToPendingDesigns()
        }

        return removed
    }

    suspend fun onPendingDesignRequestCompleted(context: Context, message: AutomationMessage, inForeground: Boolean = true) {
        // A non-company message with a notification id is removed from the active requests and
        // shows its notification; a company message with a format id stops here and is not passed
        // to `handleCompleted`.
        if (message.companyId == null) {
            val notificationId = message.notificationId

            if (notificationId != null) {
                message.requestId?.let {
                    TemplateAutomation.activeRequests.remove(it)

                    withContext(mainDispatcher) {
                        it.removeRequest()
                    }
                }

                withContext(defaultDispatcher) {
                    context.showNotification(notificationId)
                }
            }
        } else if (message.formatId != null) {
            return
        }

        // Company messages are always handled; others wait in `pendingMessage` while in the
        // background and are replayed by the next subscribe.
        if (inForeground || message.companyId != null)
            TemplateAutomation.handleCompleted(context, message.data, message.requestId, message.companyId)
        else
            pendingMessage = message
    }

    internal suspend fun closeSocket() {
        withContextSafely(ioDispatcher) {
            // Nothing to close, so the log and builder renewal are skipped.
            if (socket == null && listener?.get() == null)
                return@withContextSafely

            log("PendingDesignWsPinger socket close")

            pendingMessage = null
            listener?.clear()
            listener = null

            socket?.close()
            socket = null

            renewSocketBuilder()
        }
    }

    fun renewSocketBuilder() {
        socketBuilder.close()
        socketBuilder = newSocketBuilder
    }

    fun unsubscribe() {
        log("PendingDesignWsPinger socket unsubscribe")

        // The close runs later in the process scope, and only if no requests are still pending;
        // the job is kept so a new subscriber can cancel it.
        closingJob = ProcessLifecycleOwner.get().lifecycleScope.launchCatching(ioDispatcher, {
            if (TemplateAutomation.loadPendingRequests().isEmpty())
                closeSocket()
        }) {}
    }

    fun subscribe(listener: Context, force: Boolean = false, onOpen: (suspend () -> Unit)? = null) {
        // Cancelled before launching so a pending unsubscribe cannot close the socket this
        // subscriber is about to use.
        closingJob?.cancel(CancellationException("New subscriber $listener"))
        listener.scopeFor().launchSafely {
            subscribeSuspending(listener, force, onOpen)
        }
    }

    /**
     * Acts only for a foreground activity, and resubscribes when the socket is not connected or
     * the current subscriber is no longer in the foreground.
     */
    internal suspend fun resubscribeIfActive(listener: Context?) {
        listener ?: return
        val activity = listener.toolbarActivity ?: return

        if (!activity.isForeground)
            return

        closingJob?.cancel(CancellationException("New subscriber $listener"))

        if ((this.socket?.state?.isConnected() != true ||
                this.listener?.get()?.toolbarActivity?.isForeground != true)
        ) {
            subscribeSuspending(listener)
        }
    }
}
