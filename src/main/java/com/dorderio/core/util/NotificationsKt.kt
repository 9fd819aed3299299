package com.dorderio.core.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.dorderio.core.base.localizedString
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

val defaultDispatcher: CoroutineDispatcher get() = Dispatchers.Default

/**
 * Runs [block] with the notification manager: at once when [immediate], else on the main thread
 * in [scope].
 */
fun Context.withNotificationManager(immediate: Boolean = false, scope: CoroutineScope = applicationScope, block: NotificationManager.() -> Unit) {
    if (immediate) notificationManager.block()
    else scope.launch(mainContext) { notificationManager.block() }
}

/**
 * Creates the channel [id] (once) and returns the id. The number before the dot is the channel's
 * importance ("2.info" is low, "5.priority" high).
 */
fun createChannel(manager: NotificationManager, id: String, name: String): String {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(id) == null) {
        val importance = id.substringBefore('.').toIntOrNull()?.coerceIn(NotificationManager.IMPORTANCE_MIN, NotificationManager.IMPORTANCE_HIGH)
            ?: NotificationManager.IMPORTANCE_DEFAULT
        manager.createNotificationChannel(NotificationChannel(id, name, importance))
    }
    return id
}

fun channelIdFor(context: Context, id: String, name: String): String = createChannel(context.notificationManager, id, name)

fun NotificationManager.notificationChannel(id: String, name: String): String = createChannel(this, id, name)

/** A PendingIntent that starts the service of [intent], as a foreground service when [foreground]. */
fun pendingServiceIntent(context: Context, requestCode: Int, intent: Intent, foreground: Boolean): PendingIntent =
    if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        PendingIntent.getForegroundService(context, requestCode, intent, pendingIntentFlags())
    else
        PendingIntent.getService(context, requestCode, intent, pendingIntentFlags())

fun NotificationCompat.Builder.setContentTitleText(title: String): NotificationCompat.Builder = setContentTitle(title)

fun NotificationCompat.Builder.addActionButton(icon: Int, title: Int, intent: PendingIntent?): NotificationCompat.Builder =
    addAction(icon, localizedString(title), intent)

/**
 * Runs [task] with a weak reference to this object in [scope] on [dispatcher]; a failure is logged
 * with [exceptionLogLevel].
 */
fun <T> T.runAsync(exceptionLogLevel: Int, scope: CoroutineScope, dispatcher: CoroutineDispatcher, task: suspend ActivityRef<T>.() -> Unit): Job =
    scope.launch(dispatcher) {
        try {
            ActivityRef(this@runAsync).task()
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (t: Throwable) {
            log(exceptionLogLevel, t)
        }
    }

/** Runs [block] on the main thread with the referenced service; null when it is gone. */
suspend fun <T, R> ActivityRef<T>.withServiceSuspend(block: suspend T.() -> R): R? =
    withContext(mainContext) { get()?.block() }
