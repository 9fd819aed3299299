/*
 * Runs Android started services that work through Intents one job at a time, reporting progress,
 * success and failure as notifications, by default as a foreground service. onStartCommand sorts
 * each Intent into one of four paths: a cancel request, a queue entry behind the running job, a
 * direct call to the subclass's handleIntent, or a restart with no Intent. A finished job reaches
 * showSuccessNotification, showFailureNotification or hideNotification, which either start the
 * next queued Intent or take the service out of the foreground. The running flag, intentQueue,
 * lastNotificationId and the cancel fields are shared state, mostly read and written under
 * synchronized(this). The companion maps uri strings to notification ids and keeps static
 * registries that let callers cancel a notification directly or route the cancel through the
 * service.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.annotation.CallSuper
import androidx.core.app.NotificationCompat
import com.dorderio.app.utilities.describeForLog
import com.dorderio.app.utilities.getCurrentUserId
import com.dorderio.app.utilities.hideUrl
import com.dorderio.app.utilities.isGuestMode
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.core.base.brandColor
import com.dorderio.core.base.isBrandedApp
import com.dorderio.core.base.localizedString
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.addActionButton
import com.dorderio.core.util.channelIdFor
import com.dorderio.core.util.createChannel
import com.dorderio.core.util.debug
import com.dorderio.core.util.defaultDispatcher
import com.dorderio.core.util.error
import com.dorderio.core.util.info
import com.dorderio.core.util.mainContext
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.notificationManager
import com.dorderio.core.util.pendingServiceIntent
import com.dorderio.core.util.runAsync
import com.dorderio.core.util.setContentTitleText
import com.dorderio.core.util.startServiceIntent
import com.dorderio.core.util.withNotificationManager
import com.dorderio.core.util.withServiceSuspend
import com.dorderio.pdf.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.Collections
import java.util.Queue
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Subclasses implement handleIntent; queued Intents are taken only by processQueue, by the poll in
 * showSuccessNotification, or by onStartCommand's queue branch.
 */
abstract class NotificationService : Service() {
    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling the others; onDestroy
     * cancels the whole scope.
     */
    val scope = CoroutineScope(mainContext + SupervisorJob())
    private val intentQueue: Queue<Intent> = ConcurrentLinkedQueue<Intent>()
    open val foregroundService = true
    /**
     * Id of the job notification shown last, or null while only the service's own placeholder or
     * nothing is up; cancel requests are compared against it.
     */
    private var lastNotificationId: Int? = null
    /**
     * Drives the one-second throttle in showNotification; onStartCommand resets it to 0 so the
     * first notification of a new command is not delayed.
     */
    private var lastTimeNotificationShownMs = 0L

    // Keeps the static set of running service classes in sync
    private var running = false
        set(value) {
            // Only real changes touch the static set, and it is keyed by class name so the
            // companion's cancel helpers can check it without an instance.
            if (field != value) {
                field = value
                if (value)
                    runningServices.add(javaClass.name)
                else
                    runningServices.remove(javaClass.name)
            }
        }

    /**
     * Setting true clears any specific target, so a bare shouldCancel = true means cancel
     * everything; onStartCommand assigns shouldCancelNotificationId after setting this.
     */
    protected var shouldCancel = false
        set(value) {
            field = value
            if (value)
                shouldCancelNotificationId = null
        }

    /**
     * With no specific target the safe call yields null and null != false is true, so every uri
     * matches; with target 42, a uri mapping to 42 matches and one mapping to 7 does not.
     */
    @CallSuper
    protected open fun isCancelRequestFor(uri: String): Boolean =
        shouldCancel && (shouldCancelNotificationId?.equals(notificationIdFor(uri)) != false)

    /**
     * Null while shouldCancel is set means the cancel applies to all uris.
     */
    private var shouldCancelNotificationId: Int? = null

    /** Pinging for [uri] goes on while this service runs and no cancel was asked for [uri]'s notification. */
    fun shouldKeepPinging(uri: String): Boolean = running && !isCancelRequestFor(uri)

    /**
     * When true, the Next button is added even to success notifications that expect user action.
     */
    open val alwaysAddNextPendingIntent: Boolean
        get() = false

    protected open fun enqueueIntent(intent: Intent) {
        intentQueue.offer(intent)
    }

    open val progressIcon = android.R.drawable.stat_sys_upload
    open val successIcon = android.R.drawable.stat_sys_upload_done
    open val failureIcon = android.R.drawable.stat_sys_warning

    /**
     * When false, showInitialNotification hides its placeholder at once and leaves the foreground.
     */
    open val instantForeground: Boolean
        get() = foregroundService

    /**
     * When true, Intents that arrive while a job runs are queued instead of handled at once.
     */
    open val queued: Boolean
        get() = foregroundService

    /**
     * Reached from onStartCommand with a null Intent, which Android delivers when it restarts a
     * sticky service; a temporary placeholder is posted before the queue is drained.
     */
    protected open fun onAppKilled() {
        info("Service $this was destroyed due to whole app being killed")
        showProgressNotification(toString(), localizedString(R.string.loading), indeterminate = true, temporary = true)
        processQueue()
    }

    /**
     * Either starts the next queued Intent with running set, or tears down: clears notification
     * tracking, removes the foreground notification and clears running.
     */
    private fun processQueue() {
        synchronized(this) {
            if (intentQueue.isNotEmpty()) {
                running = true
                debug("Service $this will process queued intent")
                // handleIntent runs synchronously while this lock is held.
                intentQueue.remove().also(::handleIntent)
            } else {
                // Clearing these lets the next showInitialNotification post a fresh placeholder,
                // since it checks for a null lastNotificationId.
                lastNotificationId = null
                lastShowingProgressNotification = false

                if (foregroundService) {
                    try {
                        debug("Service $this stopForeground(true)")
                        stopForegroundCompat(true)
                    } catch (e: CancellationException) {
                        // CancellationException is rethrown so coroutine cancellation is not
                        // swallowed by the catch-all below.
                        throw e
                    } catch (t: Throwable) {
                        error(6, t)
                    }
                }

                // On Android O and above a foreground service is not stopped here, only taken out
                // of the foreground.
                if (!foregroundService || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                    stopSelf()

                // Cleared last; this removes the class from runningServices, so the companion
                // helpers cancel notifications directly from then on.
                running = false
            }
        }
    }

    /**
     * Builds an info-channel notification, then either chains into the next queued Intent or, if
     * there is none or the user is expected to act, leaves the foreground.
     */
    protected open fun showSuccessNotification(uri: String, text: String, heading: String? = null, pendingIntent: PendingIntent? = null, expectUserAction: Boolean = false, modify: ((NotificationCompat.Builder) -> Unit)? = null) {
        withNotificationManager(scope = scope) {
            val channelId = createChannel(this, "2.info", localizedString(R.string.system))
            NotificationCompat.Builder(this@NotificationService, channelId).apply {
                setSmallIcon(successIcon)
                setColor(brandColor)
                setAutoCancel(true)
                setOngoing(false)
                setContentText(text)
                // Without a caller PendingIntent a tap sends CANCEL_NOTIFICATION=true to this
                // service; for non-foreground services both cancel intents are null.
                setContentIntent(pendingIntent ?: cancelNotificationIntent)
                setDeleteIntent(cancelIntent)

                // An explicit heading wins; otherwise only non-branded builds get the full app
                // name as title.
                if (heading != null)
                    setContentTitleText(heading)
                else if (!isBrandedApp)
                    setContentTitle(localizedString(R.string.app_name_full))

                modify?.invoke(this)

                // The Next button targets the head of the queue, read by peek, so it needs the
                // queue still unpolled at this point.
                if (!expectUserAction || alwaysAddNextPendingIntent)
                    addNextButton()
            }.let {
                // Locks on the notification manager this block runs with
                val nextIntent = if (expectUserAction) null else {
                    synchronized(this) {
                        intentQueue.poll()
                    }
                }

                // The service stays in the foreground only when another job follows.
                showNotification(uri, it, stopForeground = nextIntent == null)

                debug("Displayed success notification for ${uri.hideUrl}, text $text, for service ${this@NotificationService}")

                // The next job starts under the same lock that guarded the poll.
                nextIntent?.let {
                    synchronized(this) {
                        handleIntent(it)
                    }
                }
            }
        }
    }

    /**
     * Before N only the boolean overload exists; from N on, DETACH keeps the notification visible
     * but no longer tied to the service, while REMOVE drops it.
     */
    private fun stopForegroundCompat(removeNotification: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            stopForeground(removeNotification)
        else if (removeNotification)
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
        else
            stopForeground(Service.STOP_FOREGROUND_DETACH)
    }

    /**
     * Targets the service's own placeholder (id from toString()) when no job notification was
     * shown in foreground mode, else the uri's notification; with stopForeground it posts a
     * temporary placeholder, drains the queue, then cancels.
     */
    protected open fun hideNotification(uri: String, stopForeground: Boolean = false) {
        debug("Hide notification for service $this, stopForeground $stopForeground")

        val theLastNotificationId = lastNotificationId
        val notificationId = notificationIdFor(if (theLastNotificationId == null && foregroundService) toString() else uri)

        if (stopForeground) {
            showProgressNotification(
                if (theLastNotificationId == null) toString() else uri,
                localizedString(R.string.loading),
                indeterminate = true,
                temporary = true
            )

            // Tracking is cleared only when the hidden notification is the current one.
            if (theLastNotificationId != null && notificationId == theLastNotificationId) {
                lastNotificationId = null
                lastShowingProgressNotification = false
            }

            // Starts the next queued job or tears the service down.
            processQueue()
        }

        withNotificationManager(true, scope) {
            cancel(notificationId)
        }
    }

    /**
     * Hides the placeholder keyed by toString(), not a job notification.
     */
    protected fun hideCurrentNotification(stopForeground: Boolean = false) {
        hideNotification(toString(), stopForeground)

        if (stopForeground)
            lastNotificationId = null
    }

    /**
     * Non-progress, non-temporary notifications are throttled: last shown at t=0, a call at t=400
     * has elapsed 400, so it reruns after 600 ms and checks again.
     */
    protected open fun showNotification(uri: String, notificationBuilder: NotificationCompat.Builder, stopForeground: Boolean = false, isProgress: Boolean = false, temporary: Boolean = false) {
        synchronized(this@NotificationService) {
            val elapsed = System.currentTimeMillis() - lastTimeNotificationShownMs

            // Regular notifications are shown at most once per second
            if (isProgress || temporary || elapsed >= 1_000L) {
                val notificationId = notificationIdFor(uri)
                lastNotificationId = notificationId
                lastShowingProgressNotification = isProgress

                var needToShowManually = true
                // In foreground mode startForeground both posts the notification and promotes the
                // service; on failure it falls back to notify, except for temporary placeholders,
                // which are dropped.
                if (foregroundService)
                    try {
                        startForeground(notificationId, notificationBuilder.build())
                        lastTimeNotificationShownMs = System.currentTimeMillis()
                        needToShowManually = false
                    } catch (e: CancellationException) {
                        throw e
                    } catch (t: Throwable) {
                        error(5, t)
                        needToShowManually = !temporary
                    }

                if (needToShowManually) {
                    lastTimeNotificationShownMs = System.currentTimeMillis()
                    withNotificationManager(scope = scope) {
                        notify(notificationId, notificationBuilder.build())
                    }
                }

                // Detaching keeps the notification on screen; recording the class under its id
                // makes cancelNotification route later cancels of this id through the service.
                if (stopForeground) {
                    if (foregroundService)
                        try {
                            debug("Service $this stopForeground(false)")
                            servicesToKillByNotificationId[notificationId] = javaClass.name
                            stopForegroundCompat(false)

                            // Repeats the detach after 100 ms unless a new job has set running
                            // again in between.
                            runDelayed(100L) {
                                if (!running) {
                                    try {
                                        stopForegroundCompat(false)
                                    } catch (e: CancellationException) {
                                        throw e
                                    } catch (t: Throwable) {
                                        error(6, t)
                                    }
                                }
                            }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (t: Throwable) {
                            error(6, t)
                        }

                    // Marks the job done without starting the next one; callers that want the
                    // queue drained call processQueue themselves.
                    running = false
                }
            } else runDelayed(1_000L - elapsed) {
                showNotification(uri, notificationBuilder, stopForeground, isProgress, temporary)
            }
        }
    }

    /**
     * A new builder on each access; ongoing and not auto-cancelled for foreground services, the
     * reverse otherwise.
     */
    open val defaultProgressNotificationBuilder: NotificationCompat.Builder
        get() = NotificationCompat.Builder(this, channelIdFor(this, "2.info", localizedString(R.string.system))).apply {
            setSmallIcon(progressIcon)
            setColor(brandColor)
            setAutoCancel(!foregroundService)
            setOngoing(foregroundService)
        }

    open val progressHeading: String
        get() = localizedString(R.string.processing)

    /**
     * True when the last notification shown was a non-temporary progress one; a cancel request
     * then calls onProgressStart.
     */
    private var lastShowingProgressNotification = false

    protected open fun onProgressStart() {}

    protected open fun onRunningChanged(running: Boolean) {}

    /**
     * Progress is out of 100; temporary notifications count as non-progress and are shown only for
     * foreground services, so a non-foreground temporary call shows nothing and just returns the
     * configured builder.
     */
    protected open fun showProgressNotification(
        uri: String,
        text: String,
        progress: Int = 100,
        indeterminate: Boolean = false,
        temporary: Boolean = false,
        notificationBuilder: NotificationCompat.Builder = defaultProgressNotificationBuilder,
        log: Boolean = true
    ): NotificationCompat.Builder = notificationBuilder.apply {
        val heading = progressHeading
        setProgress(100, progress, indeterminate)
        setContentText(text)
        setContentTitleText(heading)

        if (foregroundService || !temporary) {
            showNotification(uri, notificationBuilder, isProgress = !temporary, temporary = temporary)

            if (log)
                debug("Displayed progress notification for ${uri.hideUrl}, text $heading -- $text, for service ${this@NotificationService}")
        }
    }

    /**
     * Posts the placeholder under the toString() id, then resets lastNotificationId so the
     * placeholder is not taken for a job notification.
     */
    private fun showInitialNotification(fromOnCreate: Boolean = false) {
        if (fromOnCreate || lastNotificationId == null) {
            showProgressNotification(toString(), localizedString(R.string.loading), indeterminate = true, temporary = true)
            lastNotificationId = null

            if (!instantForeground) {
                synchronized(this@NotificationService) {
                    hideCurrentNotification(true)

                    // From onCreate running is left alone; onStartCommand sets it.
                    if (!fromOnCreate)
                        running = true
                }
            }
        }
    }

    /**
     * Uses the priority channel and leaves the queue untouched; unless keepForeground is set the
     * service leaves the foreground.
     */
    protected open fun showFailureNotification(
        retryIntent: Intent?,
        uri: String,
        text: String,
        heading: String? = null,
        pendingIntent: PendingIntent? = null,
        keepForeground: Boolean = false,
        modify: ((NotificationCompat.Builder) -> Unit)? = null
    ) {
        withNotificationManager {
            val channelId = createChannel(this, "5.priority", localizedString(R.string.error))
            NotificationCompat.Builder(this@NotificationService, channelId).apply {
                setSmallIcon(failureIcon)
                setColor(brandColor)
                setAutoCancel(true)
                setOngoing(false)
                setContentTitle(heading)
                setContentText(text)
                setContentIntent(pendingIntent ?: cancelNotificationIntent)
                setDeleteIntent(cancelIntent)

                modify?.invoke(this)

                if (retryIntent != null)
                    // The retry PendingIntent wraps a copy of retryIntent, with the uri's
                    // notification id as request code.
                    addActionButton(R.drawable.ic_refresh, R.string.retry, createPendingIntent(uri, Intent(retryIntent)))
            }.let {
                showNotification(uri, it, stopForeground = !keepForeground)
                debug("Displayed failure notification for ${uri.hideUrl}, for service ${this@NotificationService} with intent ${retryIntent?.extras ?: retryIntent}")
            }
        }
    }

    companion object {
        /**
         * Caches uri to id; ids come from String.hashCode, so uris with equal hash codes share one
         * notification id.
         */
        private val notificationIds = mutableMapOf<String, Int>()

        fun notificationId(uri: String): Int = notificationIdFor(uri)

        // Never 0, since a notification id of 0 is not allowed
        fun notificationIdFor(uri: String): Int {
            // A uri whose hashCode is 0 gets id 1.
            if (!notificationIds.containsKey(uri))
                notificationIds[uri] = uri.hashCode().let { if (it == 0) 1 else it }

            return notificationIds[uri]!!
        }

        /**
         * CANCEL_NOTIFICATION carries either an Int notification id or Boolean true for the
         * current notification.
         */
        const val CANCEL_NOTIFICATION = "NotificationService:Internal:CANCEL_NOTIFICATION"
        const val CANCEL_ALL = "NotificationService:Internal:CANCEL_ALL"
        private const val FROM_QUEUE_PENDING_INTENT = "NotificationService:Internal:FROM_QUEUE_PENDING_INTENT"

        val runningServices: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
        val servicesToKillByNotificationId = ConcurrentHashMap<Int, String>()

        /** Readies what the services post on: the default notification channels. */
        suspend fun start(context: Context) = initDefaultNotificationChannels(context)

        /**
         * Creates the two channels the builders post on, with the same ids and names.
         */
        suspend fun initDefaultNotificationChannels(context: Context) {
            val notificationManager = context.notificationManager
            createChannel(notificationManager, "2.info", localizedString(R.string.system))
            createChannel(notificationManager, "5.priority", localizedString(R.string.error))
        }

        /**
         * Sends CANCEL_ALL only when the service is running or has a detached notification;
         * otherwise it does nothing.
         */
        inline fun <reified T : NotificationService> cancelAll(context: Context) {
            if (runningServices.contains(T::class.java.name) || servicesToKillByNotificationId.values.any { it == T::class.java.name }) {
                val intent = context.newIntentForClass<T>(CANCEL_ALL to true)
                context.startServiceIntent(intent)
            }
        }

        /**
         * Cancels directly when the service neither runs nor owns the detached notification;
         * otherwise the service handles it so it can stop the job.
         */
        inline fun <reified T : NotificationService> cancelNotification(context: Context, notificationId: Int) {
            if (T::class.java.name !in runningServices && servicesToKillByNotificationId[notificationId] != T::class.java.name) {
                context.withNotificationManager(true) {
                    cancel(notificationId)
                }
            } else {
                val intent = context.newIntentForClass<T>(CANCEL_NOTIFICATION to notificationId)
                context.startServiceIntent(intent)
            }
        }

        inline fun <reified T : NotificationService> cancelNotificationByUri(context: Context, uri: String) {
            cancelNotification<T>(context, notificationIdFor(uri))
        }
    }

    /**
     * Returns whether a pending cancel applies to uri; for a cancel-all the queue is cleared too,
     * and the notification is hidden with the queue drained.
     */
    @CallSuper
    open fun cancel(uri: String): Boolean {
        val canceled = isCancelRequestFor(uri)

        if (canceled) {
            if (shouldCancelNotificationId == null)
                intentQueue.clear()

            hideNotification(uri, stopForeground = true)
        }

        return canceled
    }

    /**
     * Called under synchronized(this) from processQueue and onStartCommand.
     */
    protected abstract fun handleIntent(intent: Intent)

    @Deprecated("Wrapper for coroutines - use them directly")
    internal fun <T : NotificationService> T.doAsync(
        exceptionLogLevel: Int = 6,
        dispatcher: CoroutineDispatcher = defaultDispatcher,
        task: suspend ActivityRef<T>.() -> Unit
    ) {
        runAsync(exceptionLogLevel, this.scope, dispatcher, task)
    }

    /**
     * Returns true and runs cancel on the service when a cancel request covers uri.
     */
    protected suspend inline fun <reified T : NotificationService> ActivityRef<T>.cancelWithRef(uri: String): Boolean =
        if (isCancelRequestFor(uri)) {
            withServiceSuspend {
                cancel(uri)
                false
            }

            true
        } else false

    protected fun createPendingIntent(uri: String, intent: Intent): PendingIntent =
        pendingServiceIntent(this, notificationIdFor(uri), intent, foregroundService)

    /**
     * A random request code gives every built notification its own PendingIntent.
     */
    protected val cancelNotificationIntent: PendingIntent?
        get() = if (!foregroundService) null else {
            val requestCode = UUID.randomUUID().hashCode()
            pendingServiceIntent(this, requestCode, Intent(this, javaClass).putExtra(CANCEL_NOTIFICATION, true), foregroundService)
        }

    protected val cancelIntent: PendingIntent?
        get() = if (!foregroundService) null else {
            val requestCode = UUID.randomUUID().hashCode()
            pendingServiceIntent(this, requestCode, Intent(this, javaClass).putExtra(CANCEL_ALL, true), foregroundService)
        }

    /**
     * Posts the placeholder right away so a foreground service calls startForeground soon after it
     * is started.
     */
    override fun onCreate() {
        super.onCreate()
        showInitialNotification(fromOnCreate = true)
    }

    override fun onBind(intent: Intent): IBinder? = null

    /**
     * Cancels pending coroutines before the service is torn down.
     */
    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Returns null and adds nothing when the queue is empty.
     */
    private fun NotificationCompat.Builder.addNextButton(): NotificationCompat.Builder? =
        intentQueue.peek()?.let { intent ->
            val requestCode = intent.hashCode()
            addActionButton(
                R.drawable.ic_skip,
                R.string.next,
                pendingServiceIntent(this@NotificationService, requestCode, intent.putExtra(FROM_QUEUE_PENDING_INTENT, true), foregroundService)
            )
        }

    /**
     * Branches in order: cancel requests, queueing behind a running job, queue-first start, direct
     * start, null Intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) =
        synchronized(this@NotificationService) {
            lastTimeNotificationShownMs = 0L

            debug("Handling notification service intent ${intent?.extras ?: intent} for service $this".describeForLog())

            // CANCEL_NOTIFICATION=42 gives argCancel 42; CANCEL_NOTIFICATION=true is a Boolean, so
            // getIntExtra returns its default 0 and the Boolean check below sets argCancelCurrent.
            val argCancel = if (intent != null && intent.hasExtra(CANCEL_NOTIFICATION)) intent.getIntExtra(CANCEL_NOTIFICATION, 0) else 0
            val argCancelCurrent = argCancel != 0 || intent?.getBooleanExtra(CANCEL_NOTIFICATION, false) == true
            // Everything is also cancelled when there is no signed in user and no guest mode
            val argCancelAll = intent?.getBooleanExtra(CANCEL_ALL, false) == true ||
                (!isSignedIn || getCurrentUserId().isEmpty()) && !isGuestMode

            if (argCancelAll || argCancelCurrent) {
                var notificationId = lastNotificationId
                // A cancel-all or a plain current cancel always matches; an id matches only when
                // it equals lastNotificationId.
                val matchesCurrent = argCancelAll || if (argCancel != 0) argCancel == notificationId else argCancelCurrent

                if (matchesCurrent) {
                    showProgressNotification(
                        if (argCancel != 0) argCancel.toString() else toString(),
                        localizedString(R.string.loading),
                        indeterminate = true,
                        temporary = true
                    )
                    shouldCancel = true
                    // Cancel-all empties the queue and targets everything; otherwise the target is
                    // the current notification's id, which equals argCancel when one was given.
                    shouldCancelNotificationId = if (argCancelAll) {
                        intentQueue.clear()
                        null
                    } else if (notificationId == null || argCancel != notificationId) notificationId else argCancel

                    if (lastShowingProgressNotification)
                        onProgressStart()
                    processQueue()
                } else if (!running || !queued || notificationId == null) {
                    hideCurrentNotification(true)
                }

                // The requested id, else the current one, is also cancelled directly.
                if (argCancel != 0)
                    notificationId = argCancel

                notificationId?.takeIf { it != 0 }?.let { id ->
                    withNotificationManager(scope = scope) {
                        cancel(id)
                    }
                }
            } else if (queued && running && intent != null) {
                showInitialNotification()
                enqueueIntent(intent)
            } else if (queued && intent != null &&
                !intent.getBooleanExtra(FROM_QUEUE_PENDING_INTENT, false) && intentQueue.isNotEmpty()
            ) {
                running = true
                shouldCancel = false
                showInitialNotification()
                enqueueIntent(intent)
                intentQueue.remove().let(::handleIntent)
            } else if (intent != null) {
                running = true
                shouldCancel = false
                showInitialNotification()
                handleIntent(intent)
            } else {
                onAppKilled()
            }

            // Returns the base class's result, which is START_STICKY by default.
            super.onStartCommand(intent, flags, startId)
        }

}
