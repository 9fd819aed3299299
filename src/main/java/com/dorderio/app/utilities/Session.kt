/*
 * Keeps one usage session whose id, start time and end time live in preferences, so the session
 * outlasts the process. The public start, stop, pause and resume read the clock on the calling
 * thread, then launch on the application scope and change state under one mutex. The private stop
 * and pause overloads run inside that lock. A session counts as started while its start time is
 * positive and as paused while its end time is positive. Each transition hands a snapshot of id
 * and times to a further coroutine that checks notifications and may send a usage event.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.Dorderio
import com.dorderio.core.base.getLong
import com.dorderio.core.base.getString
import com.dorderio.core.base.prefs
import com.dorderio.core.base.putLong
import com.dorderio.core.base.putNullableString
import com.dorderio.core.base.removeKey
import com.dorderio.core.util.backgroundDispatcher
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray

object Session {
    const val SESSION_PREFIX = "_session."
    const val SESSION_START_EVENT_TYPE = "${SESSION_PREFIX}start"
    const val SESSION_STOP_EVENT_TYPE = "${SESSION_PREFIX}stop"
    const val SESSION_PAUSE_EVENT_TYPE = "${SESSION_PREFIX}pause"
    const val SESSION_RESUME_EVENT_TYPE = "${SESSION_PREFIX}resume"

    /**
     * Mutex is not reentrant, so the private overloads that run under it never lock it again.
     */
    val mutex = Mutex()

    var pendingEvents = JSONArray()
    var pendingExtraEndpointAttributes: MutableMap<String, Any> = ConcurrentHashMap()

    // Non-positive values remove the stored key
    private var startTime: Long
        get() = prefs().getLong("prefsKeySessionStart")
        set(value) {
            if (value > 0) prefs().putLong("prefsKeySessionStart", value)
            else prefs().removeKey("prefsKeySessionStart")
        }

    private var endTime: Long
        get() = prefs().getLong("prefsKeySessionEnd")
        set(value) {
            if (value > 0) prefs().putLong("prefsKeySessionEnd", value)
            else prefs().removeKey("prefsKeySessionEnd")
        }

    private var id: String
        get() = prefs().getString("prefsKeySessionId")
        set(value) {
            if (value.isNotEmpty()) prefs().putNullableString("prefsKeySessionId", value)
            else prefs().removeKey("prefsKeySessionId")
        }

    private val idStartEnd get() = Triple(id, startTime, endTime)

    /**
     * Example: start at 1000 and pause at 5000 leave end at 5000, so paused is true; resume sets
     * end back to 0.
     */
    private val paused get() = endTime > 0
    private val started get() = startTime > 0

    fun start(context: Context) {
        // The time is read before launching, so the session starts at the call, not when the lock
        // is won.
        val now = System.currentTimeMillis()

        Dorderio.applicationScope.launch(backgroundDispatcher) {
            mutex.withLock {
                if (started)
                    // A running session is closed without a stop event before its id is replaced.
                    stop(context, now, sendEvent = false)

                // A signed-in id joins the user id and the start millis with a hyphen; otherwise
                // the id is a random UUID.
                val newId = if (isSignedIn) "$currentUserId-$now" else UUID.randomUUID().toString()
                id = newId
                startTime = now
                // The end a stopped or replaced session left is cleared, so the new one does not
                // begin paused.
                endTime = 0

                context.checkNotificationsEnabledAndSendEvent(
                    SESSION_START_EVENT_TYPE,
                    newId,
                    now
                )
            }
        }
    }

    fun stop(context: Context, sendEvent: Boolean = true) {
        val now = System.currentTimeMillis()

        Dorderio.applicationScope.launch(backgroundDispatcher) {
            mutex.withLock {
                stop(context, now, sendEvent)
            }
        }
    }

    /**
     * Pausing first sets the end time, unless the session is already paused. The stop event then
     * reads the defaults while start is still set, so it carries the whole session.
     */
    private suspend fun stop(context: Context, now: Long, sendEvent: Boolean) {
        pause(context, now, sendEvent)

        val event = if (sendEvent) SESSION_STOP_EVENT_TYPE else null

        context.checkNotificationsEnabledAndSendEvent(event)

        // Only the start is cleared. The end time stays set until the next start, so the stopped
        // session still counts as paused.
        startTime = 0
    }

    /**
     * Default arguments are evaluated in the caller, under its lock, so the launched coroutine
     * sends those values even if later calls change the stored ones. A null event type skips the
     * event but still runs the notification check.
     */
    private suspend fun Context.checkNotificationsEnabledAndSendEvent(
        sendEvent: String?,
        id: String = this@Session.id,
        startTime: Long = this@Session.startTime,
        endTime: Long = this@Session.endTime,
    ) {
        // The launched coroutine keeps only the application context, not the context passed in.
        val appContext = applicationContext

        Dorderio.applicationScope.launch(backgroundDispatcher) {
            appContext.areNotificationsEnabled()

            sendEvent?.let {
                sendUsageEvent(
                    sendEvent,
                    sessionId = id,
                    sessionStart = startTime,
                    sessionEnd = endTime
                )
            }
        }
    }

    fun pause(context: Context, sendEvent: Boolean = true) {
        val now = System.currentTimeMillis()

        Dorderio.applicationScope.launch(backgroundDispatcher) {
            mutex.withLock {
                pause(context, now, sendEvent)
            }
        }
    }

    private suspend fun pause(context: Context, now: Long, sendEvent: Boolean) {
        // When the session is already paused, nothing changes and no event is sent, so the first
        // pause time is kept.
        if (!paused) {
            endTime = now

            context.checkNotificationsEnabledAndSendEvent(
                if (sendEvent) SESSION_PAUSE_EVENT_TYPE else null,
                endTime = now
            )
        }
    }

    fun resume(context: Context) {
        Dorderio.applicationScope.launch(backgroundDispatcher) {
            mutex.withLock {
                // A stopped session has its end set but its start zero, so this check keeps it
                // from being resumed.
                if (started && paused) {
                    endTime = 0

                    context.checkNotificationsEnabledAndSendEvent(
                        SESSION_RESUME_EVENT_TYPE,
                        endTime = 0
                    )
                }
            }
        }
    }

    /**
     * Reading under the lock returns all three values from one state, never from a transition
     * still in progress.
     */
    suspend fun awaitIdStartEnd() = mutex.withLock {
        idStartEnd
    }
}
